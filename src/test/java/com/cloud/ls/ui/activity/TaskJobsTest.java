package com.cloud.ls.ui.activity;

import static com.cloud.AppDriver.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.AppDriver;
import com.cloud.R;
import com.cloud.ls.config.GlobalVar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Task jobs J12, J13 driven from the home calendar against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

	static final String SEEDED = "整理本周客户回访记录";

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.startServer();
		host();
	}

	/**
	 * The device always has a running task, which the app asks for when a message arrives (the host
	 * reports none); a failure on a background thread is printed, not handed to the crash reporter,
	 * which would end the test run.
	 */
	static void host() {
		GlobalVar.setLogin(false);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), CalendarActivity.class);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Arrays.asList(task));
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The titles of the home screen's day list, once it has loaded. */
	static List<String> dayList(CalendarActivity home, int atLeast) throws Exception {
		final ListView lv = (ListView) home.findViewById(R.id.lv_task);
		AppDriver.waitUntil("the day list", () -> lv.getAdapter() != null && lv.getAdapter().getCount() >= atLeast);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			titles.add(((com.cloud.ls.bean.CalendarTask) lv.getAdapter().getItem(i)).T);
		}
		return titles;
	}

	/** Home ▸ the task row with this title ▸ TaskDetailActivityV2, loaded. */
	static TaskDetailActivityV2 openTask(CalendarActivity home, String title) throws Exception {
		ListView lv = (ListView) home.findViewById(R.id.lv_task);
		int row = dayList(home, 1).indexOf(title);
		assertTrue(title + " in the day list", row >= 0);
		lv.getAdapter().getView(row, null, lv).performClick();
		Intent i = started(home, TaskDetailActivityV2.class);
		final TaskDetailActivityV2 detail = Robolectric.buildActivity(TaskDetailActivityV2.class, i).setup().get();
		AppDriver.waitUntil("the task detail", () -> title.equals(text(detail, R.id.tv_task_name)));
		return detail;
	}

	/** A label of the task screen's operations menu. */
	static String label(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The operations menu of the task screen, as fetched fresh by its button. */
	static List<String> operations(TaskDetailActivityV2 detail) throws Exception {
		ShadowAlertDialog.reset();
		detail.findViewById(R.id.btn_operation).performClick();
		AppDriver.waitUntil("the operations menu", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		List<String> items = new ArrayList<>();
		for (CharSequence c : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()) {
			items.add(c.toString());
		}
		return items;
	}

	/** Picks an operation; a confirmation that follows is accepted. */
	static void operate(TaskDetailActivityV2 detail, String op) throws Exception {
		List<String> items = operations(detail);
		assertTrue(op + " in " + items, items.contains(op));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(items.indexOf(op));
		AppDriver.waitUntil("the menu to close", () -> true);
		AlertDialog next = ShadowAlertDialog.getLatestAlertDialog();
		if (next != menu && next != null && next.isShowing() && next.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
			next.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppDriver.waitUntil("the confirmation to be handled", () -> true);
		}
	}

	static void waitToast(String text) throws Exception {
		try {
			AppDriver.waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + " (last toast: " + ShadowToast.getTextOfLatestToast() + ")");
		}
	}

	@Test
	public void j13_executorAcceptsTaskAndTheNextReadShowsItAccepted() throws Exception {
		CalendarActivity home = AppDriver.login("lina", "pass1234");
		TaskDetailActivityV2 detail = openTask(home, SEEDED);
		assertEquals("张伟", text(detail, R.id.et_designee));
		assertEquals("李娜", text(detail, R.id.et_recordor));
		operate(detail, label(R.string.operation_task_accept));
		waitToast("接收成功");
		List<String> after = operations(detail);
		assertFalse(after.contains(label(R.string.operation_task_accept)));
		assertTrue(after.contains(label(R.string.operation_task_commit)));
	}

	@Test
	public void j13_sponsorDeletesTaskAndItLeavesTheCalendar() throws Exception {
		CalendarActivity home = AppDriver.login("zhangwei", "pass1234");
		TaskDetailActivityV2 detail = openTask(home, SEEDED);
		operate(detail, label(R.string.operation_task_delete));
		waitToast("删除成功");
		assertTrue(detail.isFinishing());
		CalendarActivity again = AppDriver.login("zhangwei", "pass1234");
		AppDriver.waitUntil("the day list to load", () -> ((ListView) again.findViewById(R.id.lv_task)).getAdapter() != null);
		Thread.sleep(500);
		assertFalse(dayList(again, 0).contains(SEEDED));
	}

	private static com.cloud.ls.bean.Employee picked(String id, String name) {
		com.cloud.ls.bean.Employee e = new com.cloud.ls.bean.Employee();
		e.ID = id;
		e.Name = name;
		return e;
	}

	/** The task form's executor field ▸ the employee picker, answered with 王芳 and 赵磊. */
	static void pickWangFangAndZhaoLei(TaskAddActivity add) throws Exception {
		add.findViewById(R.id.rl_executor).performClick();
		Intent pick = started(add, EmployeeHomeAvtivity.class);
		ArrayList<com.cloud.ls.bean.Employee> chosen = new ArrayList<>();
		chosen.add(picked("e0000003-0000-4000-8000-000000000003", "王芳"));
		chosen.add(picked("e0000004-0000-4000-8000-000000000004", "赵磊"));
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("Employee", chosen));
	}

	@Test
	public void j12_sponsorCreatesThenEditsATaskThatReachesEachExecutorsCalendar() throws Exception {
		CalendarActivity home = AppDriver.login("zhangwei", "pass1234");
		dayList(home, 1);
		home.findViewById(R.id.ib_operate).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TaskAddActivity add = Robolectric.buildActivity(TaskAddActivity.class, started(home, TaskAddActivity.class)).setup().get();
		((TextView) add.findViewById(R.id.et_taskname)).setText("季度库存盘点");
		add.findViewById(R.id.btn_done).performClick();
		waitToast("请选择责任人");

		pickWangFangAndZhaoLei(add);
		assertEquals("王芳,赵磊", text(add, R.id.et_executor));
		add.findViewById(R.id.btn_done).performClick();
		waitToast("添加成功");
		assertTrue(add.isFinishing());
		com.google.gson.JsonObject task = server.stored("task").get(1);
		assertEquals("季度库存盘点", task.get("name").getAsString());
		assertEquals(2, server.stored("exec").size() - 1);

		assertTrue(dayList(AppDriver.login("zhaolei", "pass1234"), 1).contains("季度库存盘点"));
		TaskDetailActivityV2 detail = openTask(AppDriver.login("zhangwei", "pass1234"), "季度库存盘点");
		operate(detail, label(R.string.operation_task_edit));
		TaskAddActivity edit = Robolectric.buildActivity(TaskAddActivity.class, started(detail, TaskAddActivity.class)).setup().get();
		AppDriver.waitUntil("the task to edit", () -> "季度库存盘点".equals(text(edit, R.id.et_taskname)));
		assertEquals("王芳,赵磊", text(edit, R.id.et_executor));
		((TextView) edit.findViewById(R.id.et_taskname)).setText("季度库存盘点(含二号仓)");
		edit.findViewById(R.id.btn_done).performClick();
		AppDriver.waitUntil("the edit to be saved", edit::isFinishing);
		assertEquals("季度库存盘点(含二号仓)", server.stored("task").get(1).get("name").getAsString());
		assertTrue(dayList(AppDriver.login("wangfang", "pass1234"), 1).contains("季度库存盘点(含二号仓)"));
	}
}
