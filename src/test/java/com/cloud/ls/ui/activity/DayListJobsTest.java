package com.cloud.ls.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.AppDriver;
import com.cloud.R;
import com.cloud.ls.bean.UserDefaultDBService;
import com.cloud.ls.bean.UserDefaultValue;
import com.cloud.ls.api.WebApi;
import com.cloud.ls.config.GlobalVar;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J20 committing my day list and J22 supervising it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DayListJobsTest {

	private static final String CHECK_ROW = "检查日清工作";

	private StubServer server;

	@After
	public void stop() {
		if (server != null) {
			server.stop();
		}
	}

	/** The checker and informer kept for one account are not handed to another. */
	@Test
	public void keptDefaultsAreThoseOfTheAccountAsked() {
		UserDefaultDBService defaults = UserDefaultDBService.getInstance(RuntimeEnvironment.getApplication());
		defaults.saveUserDefaultValue(new UserDefaultValue(null, "e0000003-0000-4000-8000-000000000003", "e0000001-0000-4000-8000-000000000001", "张伟", "", ""));
		defaults.saveUserDefaultValue(new UserDefaultValue(null, "e0000004-0000-4000-8000-000000000004", "e0000003-0000-4000-8000-000000000003", "王芳", "", ""));
		List<UserDefaultValue> mine = defaults.queryEeid("e0000004-0000-4000-8000-000000000004");
		assertEquals(1, mine.size());
		assertEquals("王芳", mine.get(0).getDayList_CheckerName());
	}

	/** J20: Home ▸ "+" ▸ day list; informers picked, a self score out of 1-3 refused, then committed; the checker finds it. */
	@Test
	public void commitMyDayListWithCheckerAndInformers() throws Exception {
		server = AppDriver.startServer();
		TaskJobsTest.host();
		CalendarActivity home = AppDriver.login("wangfang", "pass1234");
		home.findViewById(R.id.ib_operate).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		final DayListMainActivity day = Robolectric.buildActivity(DayListMainActivity.class,
				ShareJobsTest.started(DayListMainActivity.class)).setup().get();
		final EditText checker = (EditText) day.findViewById(R.id.et_supervisor);
		AppDriver.waitUntil("day list", () -> "张伟".equals(checker.getText().toString()));
		ListView tasks = (ListView) day.findViewById(R.id.lv_selected_task);
		assertEquals(1, tasks.getAdapter().getCount());

		day.findViewById(R.id.et_informer).performClick();
		Intent pick = ShareJobsTest.started(EmployeeHomeAvtivity.class);
		final EmployeeHomeAvtivity picker = Robolectric.buildActivity(EmployeeHomeAvtivity.class, pick).setup().get();
		// the picker redraws from the local tables half a second after the address book reply: let the clock run
		AppDriver.waitUntil("people", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return picker.getmEmployees() != null && picker.getmEmployees().size() == 5;
		});
		EditText search = (EditText) picker.findViewById(R.id.et_search_txt);
		ListView found = (ListView) picker.findViewById(R.id.addbook_lv);
		for (String who : new String[] { "zhaol", "lina" }) {
			search.setText(who);
			found.getAdapter().getView(0, null, found).performClick();
		}
		picker.findViewById(R.id.tv_contact_ok).performClick();
		shadowOf(day).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("李娜,赵磊", ((EditText) day.findViewById(R.id.et_informer)).getText().toString());

		((EditText) day.findViewById(R.id.et_open_question)).setText("机房设备巡检完毕");
		((EditText) day.findViewById(R.id.et_found_question)).setText("UPS 电池老化");
		EditText score = (EditText) day.findViewById(R.id.et_self_score);
		score.setText("4");
		day.findViewById(R.id.btn_commit).performClick();
		assertEquals(day.getString(R.string.toast_self_score_valid), ShadowToast.getTextOfLatestToast());
		assertFalse(day.isFinishing());
		score.setText("2");
		day.findViewById(R.id.btn_commit).performClick();
		AppDriver.waitUntil("commit", day::isFinishing);
		assertEquals(day.getString(R.string.toast_save_ok), ShadowToast.getTextOfLatestToast());

		// opened again the same day, it shows what was committed; a problem retyped there outlives a trip to the
		// informer picker (coming back reloads the day list) and is committed once more
		home.findViewById(R.id.ib_operate).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ActivityController<DayListMainActivity> shown = Robolectric.buildActivity(DayListMainActivity.class, ShareJobsTest.started(DayListMainActivity.class)).setup();
		DayListMainActivity again = shown.get();
		AppDriver.waitUntil("the day list again", () -> "2".equals(((EditText) again.findViewById(R.id.et_self_score)).getText().toString()));
		EditText problem = (EditText) again.findViewById(R.id.et_found_question);
		problem.setText("空调漏水");
		ListView againTasks = (ListView) again.findViewById(R.id.lv_selected_task);
		Object loaded = againTasks.getAdapter().getItem(0);
		again.findViewById(R.id.et_informer).performClick();
		shown.pause().resume();
		AppDriver.waitUntil("the reload", () -> againTasks.getAdapter().getItem(0) != loaded); // each reload lists the tasks anew
		assertEquals("空调漏水", problem.getText().toString());
		again.findViewById(R.id.btn_commit).performClick();
		AppDriver.waitUntil("commit again", again::isFinishing);

		SuperviseDayListActivity list = openSuperviseList(AppDriver.login("zhangwei", "pass1234"));
		View row = row((ListView) list.findViewById(R.id.lv_supervise_day_list), 0);
		assertEquals("王芳", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertTrue(shows(row, list.getString(R.string.unchecked)));
		row.performClick();
		SuperviseDayListDetailActivity detail = Robolectric.buildActivity(SuperviseDayListDetailActivity.class,
				ShareJobsTest.started(SuperviseDayListDetailActivity.class)).setup().get();
		ListView done = (ListView) detail.findViewById(R.id.lv_task);
		AppDriver.waitUntil("the task done", () -> done.getAdapter() != null && done.getAdapter().getCount() == 1);
		assertEquals("每日设备巡检", ((TextView) row(done, 0).findViewById(R.id.tv_name)).getText().toString());
		assertEquals("空调漏水", ((EditText) detail.findViewById(R.id.et_found_question)).getText().toString());
	}

	/** The day list is offered only to the routine-task role (1048576) or the administrator (4). */
	@Test
	public void theAddMenuOffersTheDayListOnlyToItsRoles() throws Exception {
		server = AppDriver.startServer();
		TaskJobsTest.host();
		for (String[] who : new String[][] { { "lina", "[添加提醒, 添加临时任务]" }, { "zhangwei", "[添加提醒, 添加临时任务, 查看日清单]" } }) {
			CalendarActivity home = AppDriver.login(who[0], "pass1234");
			home.findViewById(R.id.ib_operate).performClick();
			assertEquals(who[1], Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		}
	}

	/** J22: the checker opens the day list from Home, looks at a task done, raises the found problem as an issue and reviews it. */
	@Test
	public void superviseADayListAndRaiseItsProblem() throws Exception {
		server = AppDriver.startServer();
		TaskJobsTest.host();
		AppDriver.login("wangfang", "pass1234");
		commitDayList("e0000003-0000-4000-8000-000000000003", "UPS 电池老化");

		final SuperviseDayListActivity list = openSuperviseList(AppDriver.login("zhangwei", "pass1234"));
		final ListView rows = (ListView) list.findViewById(R.id.lv_supervise_day_list);
		row(rows, 0).performClick();
		ActivityController<SuperviseDayListDetailActivity> ctl = Robolectric.buildActivity(SuperviseDayListDetailActivity.class,
				ShareJobsTest.started(SuperviseDayListDetailActivity.class)).setup();
		final SuperviseDayListDetailActivity detail = ctl.get();
		final ListView tasks = (ListView) detail.findViewById(R.id.lv_task);
		AppDriver.waitUntil("day list detail", () -> tasks.getAdapter() != null && tasks.getAdapter().getCount() == 1);
		assertEquals("UPS 电池老化", ((EditText) detail.findViewById(R.id.et_found_question)).getText().toString());
		assertEquals("2", ((EditText) detail.findViewById(R.id.et_self_score)).getText().toString());
		tasks.getAdapter().getView(0, null, tasks).performClick(); // the routine task as it was done
		final Intent[] done = new Intent[1];
		AppDriver.waitUntil("task detail", () -> (done[0] = ShareJobsTest.started(TaskDetailActivity.class)) != null);
		TaskDetailActivity task = Robolectric.buildActivity(TaskDetailActivity.class, done[0]).setup().get();
		assertEquals("每日设备巡检", ((EditText) task.findViewById(R.id.et_task_name)).getText().toString());
		assertEquals("正常", ((EditText) task.findViewById(R.id.et_execute_remark)).getText().toString());

		// the found problem becomes an issue: the class is required, then picked from the enterprise's classes
		detail.findViewById(R.id.btn_transfer).performClick();
		QuestionAddActivity add = Robolectric.buildActivity(QuestionAddActivity.class,
				ShareJobsTest.started(QuestionAddActivity.class)).setup().get();
		assertEquals("UPS 电池老化", ((EditText) add.findViewById(R.id.et_description)).getText().toString());
		add.findViewById(R.id.btn_add).performClick();
		assertEquals(add.getString(R.string.toast_save_classification), ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.et_question_class).performClick();
		Intent pickClass = ShareJobsTest.started(QuestionClassActivity.class);
		final QuestionClassActivity classes = Robolectric.buildActivity(QuestionClassActivity.class, pickClass).setup().get();
		final ListView cl = (ListView) classes.findViewById(R.id.lv_question_class);
		AppDriver.waitUntil("issue classes", () -> cl.getAdapter() != null && cl.getAdapter().getCount() > 0);
		cl.performItemClick(cl.getAdapter().getView(0, null, cl), 0, 0);
		shadowOf(add).receiveResult(pickClass, Activity.RESULT_OK, shadowOf(classes).getResultIntent());
		add.findViewById(R.id.btn_add).performClick();
		AppDriver.waitUntil("issue saved", add::isFinishing);
		ctl.pause().resume();
		final ListView issues = (ListView) detail.findViewById(R.id.lv_question);
		AppDriver.waitUntil("issue listed", () -> issues.getAdapter() != null && issues.getAdapter().getCount() == 1);

		// the review: a remark is required, then the score is sent and the list marks the day list checked
		((EditText) detail.findViewById(R.id.et_evaluate_score)).setText("3");
		detail.findViewById(R.id.btn_commit).performClick();
		assertEquals("请填写考核评语", ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.et_evaluate_remark)).setText("巡检到位，问题已转交");
		detail.findViewById(R.id.btn_commit).performClick();
		AppDriver.waitUntil("review sent", detail::isFinishing);
		AppDriver.waitUntil("list marks it checked", () -> shows(row(rows, 0), list.getString(R.string.checked)));
	}

	/** Home's row for the day lists I check (ID 00000000-…) ▸ SuperviseDayListActivity with one day list. */
	private static SuperviseDayListActivity openSuperviseList(CalendarActivity home) throws Exception {
		final ListView today = (ListView) home.findViewById(R.id.lv_task);
		final View[] check = new View[1];
		AppDriver.waitUntil("check row on Home", () -> {
			for (int i = 0; today.getAdapter() != null && i < today.getAdapter().getCount(); i++) {
				View v = today.getAdapter().getView(i, null, today);
				if (CHECK_ROW.equals(((TextView) v.findViewById(R.id.tv_name)).getText().toString())) {
					check[0] = v;
				}
			}
			return check[0] != null;
		});
		check[0].performClick();
		final SuperviseDayListActivity list = Robolectric.buildActivity(SuperviseDayListActivity.class,
				ShareJobsTest.started(SuperviseDayListActivity.class)).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.lv_supervise_day_list);
		AppDriver.waitUntil("day lists to check", () -> items(rows).getCount() == 1);
		return list;
	}

	/** The executor's commit as DayListMainActivity sends it (that screen is J20's). */
	static void commitDayList(String executor, String foundQuestion, String... informers) throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// the checker is left to the server: the executor's supervisor
		JSONObject pdl = new JSONObject().put("ExecutorID", executor).put("ExecDate", today).put("SelfScore", 2)
				.put("OpenQuestion", "机房设备巡检完毕").put("FoundQuestion", foundQuestion);
		HashMap<String, Object> params = new HashMap<>();
		params.put("token", GlobalVar.getTokenWithDb());
		params.put("pdl", pdl.toString());
		params.put("ctes", "[{\"ID\":\"r0000001-0000-4000-8000-000000000001\",\"ExecDate\":\"" + today + "\",\"Remark\":\"正常\"}]");
		params.put("operatorID", executor);
		params.put("entID", GlobalVar.getEntId());
		params.put("informers", new JSONArray(Arrays.asList(informers)).toString());
		final JSONObject[] reply = new JSONObject[1];
		new WebApi(params, "CommitDayListPatch").request(r -> reply[0] = r, null);
		AppDriver.waitUntil("day list stored", () -> reply[0] != null);
	}

	/** Whether a text of the row (its badge included) reads so. */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** The rows of a list, without the pull-to-refresh header and footer some lists add. */
	static ListAdapter items(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static View row(ListView list, int i) {
		return items(list).getView(i, null, list);
	}
}
