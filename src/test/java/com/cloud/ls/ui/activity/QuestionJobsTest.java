package com.cloud.ls.ui.activity;

import static com.cloud.AppDriver.open;
import static com.cloud.AppDriver.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.AppDriver;
import com.cloud.R;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.view.pulltorefrush.library.PullToRefreshListView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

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

/** J50 report an issue with class and attachment, track and delete my reports; J51 handle the issues assigned to me. */
@RunWith(RobolectricTestRunner.class)
public class QuestionJobsTest {

	private static final String WANGFANG = "e0000003-0000-4000-8000-000000000003";

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.startServer();
		GlobalVar.setLogin(false);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Hands what a screen opened for a result returned back to the screen that opened it. */
	private static void returns(Activity caller, Intent opened, Activity child) {
		shadowOf(caller).receiveResult(opened, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static void toast(String text) throws Exception {
		AppDriver.waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static ListView rows(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Home ☰ ▸ questions. */
	private static MyQuestionActivity myQuestions(CalendarActivity home) throws Exception {
		home.findViewById(R.id.ibtn_right_menu).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_question).getVisibility());
		home.findViewById(R.id.rl_question).performClick();
		return open(home, MyQuestionActivity.class);
	}

	/** "+" ▸ class from the class list, description, optionally a file, save. */
	private static void report(MyQuestionActivity mine, int classRow, String description, boolean withFile) throws Exception {
		mine.findViewById(R.id.ibtn_more).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		QuestionAddActivity add = open(mine, QuestionAddActivity.class);
		add.findViewById(R.id.btn_add).performClick();
		toast(add.getString(R.string.toast_save_classification));

		add.findViewById(R.id.et_question_class).performClick();
		Intent pick = started(add, QuestionClassActivity.class);
		QuestionClassActivity classes = Robolectric.buildActivity(QuestionClassActivity.class, pick).setup().get();
		ListView lv = (ListView) classes.findViewById(R.id.lv_question_class);
		AppDriver.waitUntil("the classes", () -> lv.getAdapter().getCount() == 2);
		lv.performItemClick(lv.getAdapter().getView(classRow, null, lv), classRow, classRow);
		returns(add, pick, classes);
		((EditText) add.findViewById(R.id.et_description)).setText(description);

		if (withFile) {
			add.findViewById(R.id.btn_add_files).performClick();
			Intent filesIntent = started(add, TaskFilesActivity.class);
			TaskFilesActivity files = Robolectric.buildActivity(TaskFilesActivity.class, filesIntent).setup().get();
			files.findViewById(R.id.btn_upload).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
			Intent device = started(files, FileTabActivity.class);
			File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "投诉记录.txt");
			try (FileOutputStream out = new FileOutputStream(doc)) {
				out.write("客户来电投诉送货延误".getBytes("UTF-8"));
			}
			shadowOf(files).receiveResult(device, Activity.RESULT_OK, new Intent().putExtra("path", doc.getPath()));
			toast("上传成功");
			files.findViewById(R.id.btn_back).performClick();
			returns(add, filesIntent, files);
		}
		add.findViewById(R.id.btn_add).performClick();
		toast(add.getString(R.string.toast_save_ok));
		assertTrue(add.isFinishing());
	}

	private List<JsonObject> mine(String who) {
		return server.stored("question").stream().filter(q -> who.equals(q.get("EeID").getAsString())).collect(Collectors.toList());
	}

	// ---- J50 ----

	@Test
	public void reportedIssuesAreStoredWithClassAndFileListedNewestFirstAndDeletable() throws Exception {
		CalendarActivity home = AppDriver.login("wangfang", "pass1234");
		MyQuestionActivity mine = myQuestions(home);
		report(mine, 1, "客户投诉送货延误三天", true);
		report(mine, 0, "二号月台卷帘门卡住", false);

		List<JsonObject> stored = mine(WANGFANG);
		assertEquals(2, stored.size());
		assertEquals("qc-2", stored.get(0).get("ClassID").getAsString());
		assertEquals("qc-1", stored.get(1).get("ClassID").getAsString());
		String firstId = stored.get(0).get("ID").getAsString();
		assertTrue(server.stored("file").stream().anyMatch(f -> f.has("RecID") && firstId.equals(f.get("RecID").getAsString())));

		MyQuestionActivity again = myQuestions(home);
		ListView lv = rows(again, R.id.lv_question_rec);
		AppDriver.waitUntil("my reports", () -> lv.getAdapter().getCount() >= 2 + lv.getHeaderViewsCount());
		int top = lv.getHeaderViewsCount();
		View row = lv.getAdapter().getView(top, null, lv);
		assertEquals("二号月台卷帘门卡住", text(row, R.id.tv_description));
		assertEquals("客户投诉送货延误三天", text(lv.getAdapter().getView(top + 1, null, lv), R.id.tv_description));

		row.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		toast(again.getString(R.string.toast_delete_success));
		assertEquals(1, mine(WANGFANG).size());
		assertEquals(firstId, mine(WANGFANG).get(0).get("ID").getAsString());
	}

	@Test
	public void editingAReportWithoutTouchingItsPriorityKeepsIt() throws Exception {
		// the seeded report (Level 2, shown as 重要) is zhangwei's, whose menu has no questions entry: wangfang reported it here
		JsonObject seeded = server.stored("question").stream().filter(q -> "三号叉车液压油泄漏".equals(q.get("Descrtion").getAsString())).findFirst().get();
		seeded.addProperty("EeID", WANGFANG);
		MyQuestionActivity mine = myQuestions(AppDriver.login("wangfang", "pass1234"));
		ListView lv = rows(mine, R.id.lv_question_rec);
		AppDriver.waitUntil("my reports", () -> lv.getAdapter().getCount() == 1 + lv.getHeaderViewsCount());
		lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // edit
		QuestionAddActivity edit = open(mine, QuestionAddActivity.class);
		assertEquals("重要", ((EditText) edit.findViewById(R.id.et_priority)).getText().toString());
		((EditText) edit.findViewById(R.id.et_description)).setText("三号叉车液压油泄漏，已停用");
		edit.findViewById(R.id.btn_add).performClick();
		toast(edit.getString(R.string.toast_save_ok));
		JsonObject saved = server.stored("question").stream().filter(q -> q.get("Descrtion").getAsString().endsWith("已停用")).findFirst().get();
		assertEquals("q0000001-0000-4000-8000-000000000001", saved.get("ID").getAsString());
		assertEquals(2, saved.get("Level").getAsInt());
	}

	// ---- J51 ----

	/** Taps a row of the responsible list and picks an operation by its label. */
	private static void operate(QuestionResponsibleListActivity list, int row, int label) throws Exception {
		ListView lv = rows(list, R.id.lv_question);
		lv.getAdapter().getView(row + lv.getHeaderViewsCount(), null, lv).performClick();
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		CharSequence[] items = menu.getItems();
		for (int i = 0; i < items.length; i++) {
			if (list.getString(label).equals(String.valueOf(items[i]))) {
				menu.clickOnItem(i);
				return;
			}
		}
		throw new AssertionError("no " + list.getString(label) + " in the menu");
	}

	/** The labels of the operations menu shown last. */
	private static List<CharSequence> menu() {
		return Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
	}

	@Test
	public void issuesAssignedToMeAreAnsweredOnlyWithATextOrTurnedIntoATask() throws Exception {
		MyQuestionActivity mine = myQuestions(AppDriver.login("wangfang", "pass1234"));
		mine.findViewById(R.id.ibtn_more).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		QuestionResponsibleListActivity list = open(mine, QuestionResponsibleListActivity.class);
		ListView lv = rows(list, R.id.lv_question);
		AppDriver.waitUntil("my open issues", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2 + lv.getHeaderViewsCount());
		assertEquals("冷库温度报警频繁", text(lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv), R.id.tv_description));

		operate(list, 0, R.string.operation_question_answer);
		Intent answerIntent = started(list, QuestionAnswerActivity.class);
		QuestionAnswerActivity answer = Robolectric.buildActivity(QuestionAnswerActivity.class, answerIntent).setup().get();
		assertEquals("冷库温度报警频繁", ((EditText) answer.findViewById(R.id.et_description)).getText().toString());
		answer.findViewById(R.id.btn_commit).performClick();
		toast(answer.getString(R.string.toast_enter_answer));
		((EditText) answer.findViewById(R.id.et_answer)).setText("已更换温控探头，报警解除");
		answer.findViewById(R.id.btn_commit).performClick();
		toast(answer.getString(R.string.toast_save_ok));
		returns(list, answerIntent, answer);
		JsonObject cold = server.stored("question").stream().filter(q -> q.get("Descrtion").getAsString().startsWith("冷库")).findFirst().get();
		assertEquals(2, cold.get("Status").getAsInt());
		assertEquals("已更换温控探头，报警解除", cold.get("Result").getAsString());

		operate(list, 1, R.string.operation_question_to_task);
		assertFalse(menu().contains(list.getString(R.string.operation_question_task_detail))); // it has no task yet
		TaskAddActivity task = open(list, TaskAddActivity.class);
		assertEquals("设备故障\"三号叉车液压油泄漏...\"", ((EditText) task.findViewById(R.id.et_taskname)).getText().toString());
		assertEquals("q0000001-0000-4000-8000-000000000001", task.getIntent().getStringExtra("QuestionID"));
		task.findViewById(R.id.rl_executor).performClick();
		Employee lina = new Employee();
		lina.ID = "e0000002-0000-4000-8000-000000000002";
		lina.Name = "李娜";
		shadowOf(task).receiveResult(started(task, EmployeeHomeAvtivity.class), Activity.RESULT_OK,
				new Intent().putExtra("Employee", new ArrayList<>(Arrays.asList(lina))));
		task.findViewById(R.id.btn_done).performClick();
		AppDriver.waitUntil("the task saved", task::isFinishing);

		// the list opened again shows the issue handed on (status "handling"), with its task
		mine.findViewById(R.id.ibtn_more).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		QuestionResponsibleListActivity again = open(mine, QuestionResponsibleListActivity.class);
		AppDriver.waitUntil("the open issues", () -> again.findViewById(R.id.progress).getVisibility() == View.GONE);
		again.findViewById(R.id.rl_status_select).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ListView rows = rows(again, R.id.lv_question);
		AppDriver.waitUntil("the issues being handled", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1 + rows.getHeaderViewsCount());
		operate(again, 0, R.string.operation_question_task_detail);
		assertFalse(menu().contains(list.getString(R.string.operation_question_to_task)));
		String taskId = server.stored("task").stream().filter(t -> t.has("questionId")).findFirst().get().get("ID").getAsString();
		assertEquals(taskId, started(again, TaskDetailActivityV2.class).getStringExtra("TaskID"));
	}

	@Test
	public void anIgnoredIssueNeedsNoReasonLeavesTheOpenListAndOpensStraightToItsDetailForItsReporter() throws Exception {
		CalendarActivity home = AppDriver.login("wangfang", "pass1234");
		MyQuestionActivity mine = myQuestions(home);
		report(mine, 0, "叉车充电桩跳闸", false); // 设备故障: wangfang is its responsible person
		mine.findViewById(R.id.ibtn_more).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		QuestionResponsibleListActivity list = open(mine, QuestionResponsibleListActivity.class);
		ListView lv = rows(list, R.id.lv_question);
		AppDriver.waitUntil("my open issues", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3 + lv.getHeaderViewsCount());

		operate(list, 0, R.string.operation_question_skip);
		Intent skipIntent = started(list, QuestionAnswerActivity.class);
		QuestionAnswerActivity skip = Robolectric.buildActivity(QuestionAnswerActivity.class, skipIntent).setup().get();
		skip.findViewById(R.id.btn_commit).performClick();
		AppDriver.waitUntil("the issue ignored", skip::isFinishing);
		JsonObject ignored = mine(WANGFANG).get(0);
		assertEquals(3, ignored.get("Status").getAsInt());

		MyQuestionActivity again = myQuestions(home);
		ListView reports = rows(again, R.id.lv_question_rec);
		AppDriver.waitUntil("my reports", () -> reports.getAdapter().getCount() == 1 + reports.getHeaderViewsCount());
		ShadowAlertDialog.reset();
		reports.getAdapter().getView(reports.getHeaderViewsCount(), null, reports).performClick();
		Intent detail = started(again, QuestionRecDetailActivity.class);
		assertEquals(ignored.get("ID").getAsString(), detail.getStringExtra("id"));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog()); // no operations menu for a closed issue
	}
}
