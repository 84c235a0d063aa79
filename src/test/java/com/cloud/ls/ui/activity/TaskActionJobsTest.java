package com.cloud.ls.ui.activity;

import static com.cloud.AppDriver.started;
import static com.cloud.ls.ui.activity.TaskJobsTest.SEEDED;
import static com.cloud.ls.ui.activity.TaskJobsTest.label;
import static com.cloud.ls.ui.activity.TaskJobsTest.openTask;
import static com.cloud.ls.ui.activity.TaskJobsTest.operate;
import static com.cloud.ls.ui.activity.TaskJobsTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.AppDriver;
import com.cloud.R;
import com.cloud.ls.sqlite.DBManager;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Task jobs J14-J18: commit, send back, supervise, work records and dispatch, from the task screen,
 * and the rules they rest on (recall reason, work record at 100 % before commit, supervision sent back).
 */
@RunWith(RobolectricTestRunner.class)
public class TaskActionJobsTest {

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

	private static final String LINA = "e0000002-0000-4000-8000-000000000002";

	private JsonObject exec() {
		return server.stored("exec").get(0);
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** lina accepts the seeded task and opens the commit screen from its menu. */
	private TempTaskCommitActivity acceptAndOpenCommit() throws Exception {
		TaskDetailActivityV2 detail = openTask(AppDriver.login("lina", "pass1234"), SEEDED);
		operate(detail, label(R.string.operation_task_accept));
		waitToast("接收成功");
		operate(detail, label(R.string.operation_task_commit));
		return Robolectric.buildActivity(TempTaskCommitActivity.class, started(detail, TempTaskCommitActivity.class)).setup().get();
	}

	private void commit(TempTaskCommitActivity commit, String remark) throws Exception {
		type(commit, R.id.et_remark, remark);
		commit.findViewById(R.id.btn_commit).performClick();
		waitToast(commit.getString(R.string.toast_commit_success));
	}

	/** zhangwei (sponsor and supervisor) ▸ the task ▸ supervise: the executor list, loaded. */
	private TempTaskExecutorsDetailActivity sponsorsExecutorList() throws Exception {
		TaskDetailActivityV2 detail = openTask(AppDriver.login("zhangwei", "pass1234"), SEEDED);
		AppDriver.serve(460);
		AppDriver.waitUntil("the address book", () -> DBManager.getInstant(detail).getHead(LINA) != null);
		operate(detail, label(R.string.operation_task_supervise));
		TempTaskExecutorsDetailActivity list = Robolectric.buildActivity(TempTaskExecutorsDetailActivity.class,
				started(detail, TempTaskExecutorsDetailActivity.class)).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_executors);
		AppDriver.waitUntil("the executors", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		return list;
	}

	private static android.view.View row(Activity list) {
		ListView lv = (ListView) list.findViewById(R.id.lv_executors);
		return lv.getAdapter().getView(0, null, lv);
	}

	@Test
	public void j14_executorCommitsAndTheSponsorSeesItWaitingForSupervision() throws Exception {
		TempTaskCommitActivity commit = acceptAndOpenCommit();
		commit.findViewById(R.id.btn_commit).performClick();
		waitToast(commit.getString(R.string.toast_complete_remark));
		assertEquals(1, exec().get("ST").getAsInt());

		commit(commit, "回访记录已汇总");
		assertTrue(commit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(commit).getResultCode());
		assertEquals("回访记录已汇总", exec().get("Remark").getAsString());

		android.view.View row = row(sponsorsExecutorList());
		assertEquals("李娜", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(commit.getString(R.string.to_supervise_the), ((TextView) row.findViewById(R.id.tv_badge)).getText().toString());
	}

	@Test
	public void j15_executorSendsTheTaskBackWithAReason() throws Exception {
		TaskDetailActivityV2 detail = openTask(AppDriver.login("lina", "pass1234"), SEEDED);
		operate(detail, label(R.string.operation_task_sendback));
		TempTaskSendbackActivity back = Robolectric.buildActivity(TempTaskSendbackActivity.class,
				started(detail, TempTaskSendbackActivity.class)).setup().get();
		back.findViewById(R.id.btn_sendback).performClick();
		waitToast(back.getString(R.string.toast_withdraw_reason));
		type(back, R.id.et_reason, "   ");
		back.findViewById(R.id.btn_sendback).performClick();
		waitToast(back.getString(R.string.tv_temp_task_unpass_reason));

		type(back, R.id.et_reason, "本周出差，无法完成");
		back.findViewById(R.id.btn_sendback).performClick();
		waitToast(back.getString(R.string.toast_temp_task_sendback_success));
		assertTrue(back.isFinishing());
		assertEquals("本周出差，无法完成", exec().get("Reason").getAsString());
		// nothing is left for the executor to do
		detail.findViewById(R.id.btn_operation).performClick();
		waitToast("暂无操作");
	}

	/** lina's work committed, and the sponsor's supervision screen opened from his executor list. */
	private TaskSupervisorActivity superviseCommittedWork() throws Exception {
		commit(acceptAndOpenCommit(), "回访记录已汇总");
		TempTaskExecutorsDetailActivity list = sponsorsExecutorList();
		row(list).performClick();
		return Robolectric.buildActivity(TaskSupervisorActivity.class, started(list, TaskSupervisorActivity.class)).setup().get();
	}

	@Test
	public void j16_supervisorPassesTheSubmittedWork() throws Exception {
		TaskSupervisorActivity sup = superviseCommittedWork();
		CheckBox pass = (CheckBox) sup.findViewById(R.id.checkbox);
		pass.setChecked(true);
		pass.setChecked(false);
		sup.findViewById(R.id.btn_ok).performClick();
		waitToast("请填写退回原因");
		pass.setChecked(true);
		sup.findViewById(R.id.btn_ok).performClick();
		waitToast(sup.getString(R.string.toast_temp_task_supervise_success));
		assertEquals(3, exec().get("ST").getAsInt());
		assertEquals(5, exec().get("ResultScore").getAsInt());
	}

	@Test
	public void j17_workRecordsOnAProjectTask() throws Exception {
		server.stored("task").get(0).addProperty("projectID", "p0000001-0000-4000-8000-000000000001");
		TaskDetailActivityV2 detail = openTask(AppDriver.login("lina", "pass1234"), SEEDED);
		operate(detail, label(R.string.operation_task_accept));
		waitToast("接收成功");
		operate(detail, label(R.string.operation_task_work_rec));
		Intent open = started(detail, WorkRecAddActivity.class);
		WorkRecAddActivity add = Robolectric.buildActivity(WorkRecAddActivity.class, open).setup().get();
		type(add, R.id.tv_progress, "150");
		type(add, R.id.et_notes, "完成销售部回访汇总");
		add.findViewById(R.id.btn_save).performClick();
		waitToast("请填写正确的进度(1-100)");
		type(add, R.id.tv_progress, "100");
		add.findViewById(R.id.btn_save).performClick();
		waitToast(add.getString(R.string.toast_save_ok));
		assertEquals(1, server.stored("workrec").size());
		assertEquals(100, server.stored("workrec").get(0).get("Percentage").getAsInt());

		shadowOf(detail).receiveResult(open, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		ListView logs = (ListView) detail.findViewById(R.id.lv_logging);
		assertEquals(1, logs.getAdapter().getCount());
		logs.getAdapter().getView(0, null, logs).findViewById(R.id.btn_delete).performClick();
		waitToast("删除成功");
		assertEquals(0, logs.getAdapter().getCount());
		assertTrue(server.stored("workrec").isEmpty());
	}

	@Test
	public void j18_executorDispatchesTheTaskToTwoColleagues() throws Exception {
		AppDriver.login("lina", "pass1234");
		com.cloud.ls.bean.Task task = new com.cloud.ls.bean.Task();
		task.id = server.stored("task").get(0).get("ID").getAsString();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), TempTaskDispatchActivity.class);
		open.putExtra("Task", task);
		TempTaskDispatchActivity dispatch = Robolectric.buildActivity(TempTaskDispatchActivity.class, open).setup().get();
		dispatch.findViewById(R.id.btn_dispatch).performClick();
		waitToast(dispatch.getString(R.string.toast_fill_dispatch_reason));
		type(dispatch, R.id.et_reason, "请协助完成技术部部分");
		dispatch.findViewById(R.id.btn_dispatch).performClick();
		waitToast(dispatch.getString(R.string.toast_specify_dispatch_emps));

		dispatch.findViewById(R.id.et_employee).performClick();
		Intent pick = started(dispatch, EmployeeListActivity.class);
		EmployeeListActivity list = Robolectric.buildActivity(EmployeeListActivity.class, pick).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_employee);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			android.view.View row = lv.getAdapter().getView(i, null, lv);
			String name = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
			if (name.equals("王芳") || name.equals("赵磊")) {
				row.findViewById(R.id.cb_select).performClick();
			}
		}
		list.findViewById(R.id.btn_done).performClick();
		shadowOf(dispatch).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals("王芳 赵磊 ", ((TextView) dispatch.findViewById(R.id.et_employee)).getText().toString());
		dispatch.findViewById(R.id.btn_dispatch).performClick();
		waitToast(dispatch.getString(R.string.toast_temp_task_dispatch_success));
		assertEquals(3, server.stored("exec").size());

		assertTrue(TaskJobsTest.dayList(AppDriver.login("zhaolei", "pass1234"), 1).contains(SEEDED));
	}

	@Test
	public void j18_executorDispatchesFromTheTaskScreenAsANewTask() throws Exception {
		TaskDetailActivityV2 detail = openTask(AppDriver.login("lina", "pass1234"), SEEDED);
		operate(detail, label(R.string.operation_task_accept));
		waitToast("接收成功");
		operate(detail, label(R.string.operation_task_dispatch));
		TaskAddActivity add = Robolectric.buildActivity(TaskAddActivity.class, started(detail, TaskAddActivity.class)).setup().get();
		assertEquals(SEEDED, TaskJobsTest.text(add, R.id.et_taskname));
		TaskJobsTest.pickWangFangAndZhaoLei(add);
		add.findViewById(R.id.btn_done).performClick();
		waitToast("添加成功");

		// the sponsor's task keeps lina executing it; a picked person sees the dispatched task
		assertEquals("李娜", TaskJobsTest.text(openTask(AppDriver.login("zhangwei", "pass1234"), SEEDED), R.id.et_recordor));
		TaskDetailActivityV2 picked = openTask(AppDriver.login("zhaolei", "pass1234"), SEEDED);
		assertEquals("李娜", TaskJobsTest.text(picked, R.id.et_designee));
		assertTrue(TaskJobsTest.operations(picked).contains(label(R.string.operation_task_accept)));
	}

	@Test
	public void sponsorRecallsAnAcceptedTaskOnlyWithAReason() throws Exception {
		TaskDetailActivityV2 executor = openTask(AppDriver.login("lina", "pass1234"), SEEDED);
		operate(executor, label(R.string.operation_task_accept));
		waitToast("接收成功");

		TaskDetailActivityV2 detail = openTask(AppDriver.login("zhangwei", "pass1234"), SEEDED);
		operate(detail, label(R.string.operation_task_recall));
		android.app.AlertDialog reason = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		reason.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("请输入撤回原因");
		assertEquals(1, exec().get("ST").getAsInt());

		operate(detail, label(R.string.operation_task_recall));
		reason = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		((TextView) shadowOf(reason).getView()).setText("需求有变");
		reason.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("撤回成功");
		assertEquals(0, exec().get("ST").getAsInt());
		assertEquals("需求有变", exec().get("Reason").getAsString());
	}

	@Test
	public void aProjectTaskIsNotCommittedBeforeAWorkRecordReaches100() throws Exception {
		server.stored("task").get(0).addProperty("projectID", "p0000001-0000-4000-8000-000000000001");
		TaskDetailActivityV2 detail = openTask(AppDriver.login("lina", "pass1234"), SEEDED);
		operate(detail, label(R.string.operation_task_accept));
		waitToast("接收成功");
		operate(detail, label(R.string.operation_task_work_rec));
		WorkRecAddActivity add = Robolectric.buildActivity(WorkRecAddActivity.class, started(detail, WorkRecAddActivity.class)).setup().get();
		type(add, R.id.tv_progress, "50");
		type(add, R.id.et_notes, "已汇总一半");
		add.findViewById(R.id.btn_save).performClick();
		waitToast(add.getString(R.string.toast_save_ok));

		TaskDetailActivityV2 again = openTask(AppDriver.login("lina", "pass1234"), SEEDED);
		operate(again, label(R.string.operation_task_commit));
		TempTaskCommitActivity commit = Robolectric.buildActivity(TempTaskCommitActivity.class,
				started(again, TempTaskCommitActivity.class)).setup().get();
		type(commit, R.id.et_remark, "完成");
		org.robolectric.shadows.ShadowAlertDialog.reset();
		commit.findViewById(R.id.btn_commit).performClick();
		android.app.AlertDialog alert = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(commit.getString(R.string.alert_work_rec_incomplete), shadowOf(alert).getMessage().toString());
		assertEquals(1, exec().get("ST").getAsInt());
	}

	@Test
	public void workTheSupervisorSendsBackIsNotPassedAndCanBeCommittedAgain() throws Exception {
		TaskSupervisorActivity sup = superviseCommittedWork();
		CheckBox pass = (CheckBox) sup.findViewById(R.id.checkbox);
		pass.setChecked(true);
		pass.setChecked(false);
		type(sup, R.id.et_text, "缺少河畔贸易的回访");
		sup.findViewById(R.id.btn_ok).performClick();
		// the screen closes on the reply, when the stand-in has stored the whole send-back (state and reason)
		AppDriver.waitUntil("the send-back", sup::isFinishing);
		assertEquals(6, exec().get("ST").getAsInt());
		assertEquals("缺少河畔贸易的回访", exec().get("Reason").getAsString());
		android.view.View badge = row(sponsorsExecutorList()).findViewById(R.id.tv_badge);
		assertEquals(sup.getString(R.string.not_through), ((TextView) badge).getText().toString());

		TaskDetailActivityV2 again = openTask(AppDriver.login("lina", "pass1234"), SEEDED);
		operate(again, label(R.string.operation_task_commit));
		started(again, TempTaskCommitActivity.class);
	}
}
