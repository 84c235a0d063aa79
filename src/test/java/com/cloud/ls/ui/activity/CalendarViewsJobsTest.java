package com.cloud.ls.ui.activity;

import static com.cloud.AppDriver.started;
import static com.cloud.ls.ui.activity.TaskJobsTest.SEEDED;
import static com.cloud.ls.ui.activity.TaskJobsTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.AppDriver;
import com.cloud.R;
import com.cloud.ls.bean.CalendarTask;
import com.cloud.ls.api.TipsManage;
import com.cloud.ls.api.WorkRecSave;
import com.cloud.ls.bean.ComplexItem;
import com.cloud.ls.bean.Tips;
import com.cloud.ls.bean.WorkRec;
import com.cloud.ls.config.GlobalVar;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** J9: the week and list calendar views (opened as the home's menu would) and the default-view setting. */
@RunWith(RobolectricTestRunner.class)
public class CalendarViewsJobsTest {

	private static final String LINA = "e0000002-0000-4000-8000-000000000002";

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.startServer();
		TaskJobsTest.host();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The home screen's intent, handed on to another view as its menu rows 1 and 2 do. */
	private static <T extends android.app.Activity> T open(CalendarActivity home, Class<T> view) {
		Intent intent = home.getIntent();
		intent.setClass(home, view);
		return Robolectric.buildActivity(view, intent).setup().get();
	}

	private static int indexOf(Adapter adapter, String title) {
		for (int i = 0; i < adapter.getCount(); i++) {
			Object o = adapter.getItem(i);
			if (o instanceof CalendarTask && title.equals(((CalendarTask) o).T)
					|| o instanceof ComplexItem && ((ComplexItem) o).task != null && title.equals(((ComplexItem) o).task.title)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void weekViewListsTheDaysTasksAndAcceptsOneFromItsMenu() throws Exception {
		CalendarWeekActivity week = open(AppDriver.login("lina", "pass1234"), CalendarWeekActivity.class);
		ListView tasks = (ListView) week.findViewById(R.id.lv_task);
		AppDriver.waitUntil("the week's tasks", () -> indexOf(tasks.getAdapter(), SEEDED) >= 0);
		int row = indexOf(tasks.getAdapter(), SEEDED);

		ShadowAlertDialog.reset();
		tasks.getAdapter().getView(row, null, tasks).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		String accept = week.getString(R.string.operation_task_accept);
		int item = Arrays.asList(shadowOf(menu).getItems()).indexOf(accept);
		assertTrue(Arrays.toString(shadowOf(menu).getItems()), item >= 0);
		shadowOf(menu).clickOnItem(item);
		AppDriver.waitUntil("the confirmation", () -> ShadowAlertDialog.getLatestAlertDialog() != menu);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		AppDriver.waitUntil("the acceptance stored", () -> accepted(LINA));
		AppDriver.waitUntil("the row's new state", () -> ((CalendarTask) tasks.getAdapter().getItem(row)).F != 0
				&& !Arrays.asList(menuOf(week, tasks, row)).contains(accept));
	}

	@Test
	public void weekViewDeletesANoteOnLongPressOnly() throws Exception {
		CalendarActivity home = AppDriver.login("lina", "pass1234");
		Tips tips = new Tips();
		tips.Title = "给王芳回电话";
		tips.OperatorID = LINA;
		tips.TipsTime = tips.BeginTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 09:00:00";
		new TipsManage().add(GlobalVar.getTokenWithDb(), tips, "", "", ""); // as the note screen saves it
		CalendarWeekActivity week = open(home, CalendarWeekActivity.class);
		ListView tasks = (ListView) week.findViewById(R.id.lv_task);
		AppDriver.waitUntil("the note and the task", () -> indexOf(tasks.getAdapter(), tips.Title) >= 0
				&& indexOf(tasks.getAdapter(), SEEDED) >= 0);

		ShadowAlertDialog.reset();
		tasks.getAdapter().getView(indexOf(tasks.getAdapter(), SEEDED), null, tasks).performLongClick();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog()); // a task has no long-press menu

		tasks.getAdapter().getView(indexOf(tasks.getAdapter(), tips.Title), null, tasks).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList(week.getString(R.string.operation_delete_tips)), Arrays.asList(shadowOf(menu).getItems()));
		shadowOf(menu).clickOnItem(0);
		waitToast(week.getString(R.string.toast_delete_success));
		assertTrue(server.stored("tips").isEmpty());
		assertEquals(-1, indexOf(tasks.getAdapter(), tips.Title));
	}

	@Test
	public void weekViewShowsANoteSavedFromItsPlusMenu() throws Exception {
		CalendarWeekActivity week = open(AppDriver.login("lina", "pass1234"), CalendarWeekActivity.class);
		ListView tasks = (ListView) week.findViewById(R.id.lv_task);
		AppDriver.waitUntil("the week's tasks", () -> indexOf(tasks.getAdapter(), SEEDED) >= 0);

		week.findViewById(R.id.ib_operate).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 添加提醒
		Intent asked = started(week, TipsDetailActivity.class);
		TipsDetailActivity note = Robolectric.buildActivity(TipsDetailActivity.class, asked).setup().get();
		((TextView) note.findViewById(R.id.et_tips_content)).setText("下午拜访海港客户");
		note.findViewById(R.id.btn_done).performClick();
		waitToast(note.getString(R.string.toast_save_ok));
		shadowOf(week).receiveResult(asked, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
		AppDriver.waitUntil("the saved note in the day's list", () -> indexOf(tasks.getAdapter(), "下午拜访海港客户") >= 0);
	}

	@Test
	public void weekViewShowsATasksWorkRecordOnce() throws Exception {
		server.stored("task").get(0).addProperty("projectID", "p0000001-0000-4000-8000-000000000001");
		server.stored("exec").get(0).addProperty("ST", 1); // lina has accepted the project task
		CalendarActivity home = AppDriver.login("lina", "pass1234");
		WorkRec rec = new WorkRec();
		rec.TaskID = server.stored("task").get(0).get("ID").getAsString();
		rec.Percentage = 50;
		rec.WorkDescription = "已汇总一半";
		new WorkRecSave().save(GlobalVar.getTokenWithDb(), rec, "李娜", LINA); // SaveWorkRec, with what the work record screen sends
		CalendarWeekActivity week = open(home, CalendarWeekActivity.class);
		ListView tasks = (ListView) week.findViewById(R.id.lv_task);
		AppDriver.waitUntil("the week's tasks", () -> indexOf(tasks.getAdapter(), SEEDED) >= 0);

		ShadowAlertDialog.reset();
		tasks.getAdapter().getView(indexOf(tasks.getAdapter(), SEEDED), null, tasks).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(Arrays.asList(shadowOf(menu).getItems()).indexOf(week.getString(R.string.operation_task_work_rec)));
		TempTaskWorkRecActivity records = AppDriver.open(week, TempTaskWorkRecActivity.class);
		ListView rows = (ListView) records.findViewById(R.id.lv_work_rec);
		// both loads the screen starts (AsyncTask runs them one after the other) have answered
		AppDriver.waitForAsyncTasks("the screen's loads");
		AppDriver.waitUntil("the work records", () -> rows.getAdapter() != null);
		assertEquals(1, rows.getAdapter().getCount());
	}

	private static CharSequence[] menuOf(CalendarWeekActivity week, ListView tasks, int row) {
		ShadowAlertDialog.reset();
		tasks.getAdapter().getView(row, null, tasks).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(menu).getItems();
		menu.dismiss();
		return items;
	}

	private boolean accepted(String emp) {
		for (JsonObject e : server.stored("exec")) {
			if (emp.equals(e.get("ExecutorID").getAsString()) && e.get("ST").getAsInt() == 1 && e.has("AcceptTime")) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void listViewShowsTheDaysAroundTodayAndOpensATask() throws Exception {
		CalendarListActivity list = open(AppDriver.login("lina", "pass1234"), CalendarListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.xListView);
		Adapter items = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		AppDriver.waitUntil("the tasks of the five days asked", () -> indexOf(items, SEEDED) >= 0);

		items.getView(indexOf(items, SEEDED), null, rows).performClick();
		Intent detail = started(list, TaskDetailActivityV2.class);
		ComplexItem item = (ComplexItem) items.getItem(indexOf(items, SEEDED));
		assertEquals(item.task.id, detail.getStringExtra("TaskID"));

		// the menu behind the list (SlidingMenu) leads on to the modules
		list.findViewById(R.id.ibtn_right_menu).performClick();
		list.findViewById(R.id.rl_project).performClick();
		started(list, ProjectListActivity.class);
	}

	@Test
	public void defaultViewSettingIsStoredAndShownAgain() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		CheckBox month = (CheckBox) settings.findViewById(R.id.cb_select_month);
		CheckBox week = (CheckBox) settings.findViewById(R.id.cb_select_week);
		assertTrue(month.isChecked()); // nothing stored yet: month
		week.performClick();
		assertFalse(month.isChecked());
		settings.findViewById(R.id.btn_save).performClick();
		waitToast("保存成功");
		assertTrue(settings.isFinishing());
		assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("Application", Context.MODE_PRIVATE)
				.getInt("StartMode", 0));

		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.cb_select_week)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.cb_select_month)).isChecked());
	}
}
