package com.cloud.ls.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.AppDriver;
import com.cloud.R;
import com.cloud.ls.api.WebApi;
import com.cloud.ls.config.GlobalVar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J21 executing workflow steps from the day list and J23 viewing a workflow run, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FlowJobsTest {

	private static final String FIRST_NODE = "n0000001-0000-4000-8000-000000000001";

	private StubServer server;

	@After
	public void stop() {
		if (server != null) {
			server.stop();
		}
	}

	/** J21: do a routine task and start a repair flow from my day list (title and next executor required); its next executor passes it on. */
	@Test
	public void launchAFlowAndPassItOn() throws Exception {
		server = AppDriver.startServer();
		TaskJobsTest.host();
		DayListMainActivity mine = dayList(AppDriver.login("wangfang", "pass1234"));
		CuringTaskCommitActivity routine = Robolectric.buildActivity(CuringTaskCommitActivity.class,
				pickFromDayList(mine, 1, DayListCuringActivity.class, "每日设备巡检", CuringTaskCommitActivity.class)).setup().get();
		((EditText) routine.findViewById(R.id.et_remark)).setText("三台服务器温度正常");
		routine.findViewById(R.id.btn_done).performClick();
		AppDriver.waitUntil("routine task done", routine::isFinishing);
		assertEquals(routine.getString(R.string.toast_save_ok), ShadowToast.getTextOfLatestToast());

		FirstNodeCommitActivity launch = Robolectric.buildActivity(FirstNodeCommitActivity.class,
				pickFromDayList(mine, 2, DayListFirstNodeActivity.class, "设备报修流程(提交报修)", FirstNodeCommitActivity.class)).setup().get();
		EditText title = (EditText) launch.findViewById(R.id.et_flowchart_title);
		title.setText(" ");
		launch.findViewById(R.id.btn_done).performClick();
		assertEquals(launch.getString(R.string.tv_flow_name_not_null), ShadowToast.getTextOfLatestToast());
		title.setText("机房空调漏水报修");
		launch.findViewById(R.id.btn_done).performClick();
		assertEquals(launch.getString(R.string.toast_select_next_executor), ShadowToast.getTextOfLatestToast());
		chooseNextExecutor(launch, "张伟");
		launch.findViewById(R.id.btn_done).performClick();
		AppDriver.waitUntil("flow started", launch::isFinishing);

		DayListMainActivity his = dayList(AppDriver.login("zhangwei", "pass1234"));
		PendingTaskCommitActivity pending = Robolectric.buildActivity(PendingTaskCommitActivity.class,
				pickFromDayList(his, 3, DayListPendingActivity.class, "机房空调漏水报修审批维修", PendingTaskCommitActivity.class)).setup().get();
		assertEquals("审批维修", ((EditText) pending.findViewById(R.id.et_task_name)).getText().toString());
		assertEquals("机房空调漏水报修", ((EditText) pending.findViewById(R.id.et_flowchart_title)).getText().toString());
		chooseNextExecutor(pending, "赵磊");
		((EditText) pending.findViewById(R.id.et_remark)).setText("同意维修");
		pending.findViewById(R.id.btn_done).performClick();
		AppDriver.waitUntil("step passed on", pending::isFinishing);
		assertEquals(pending.getString(R.string.toast_save_ok), ShadowToast.getTextOfLatestToast());
	}

	/** J23: the started flow shows in my day list; its chart lists the steps and a step opens its basic info. */
	@Test
	public void viewAFlowAndItsNodes() throws Exception {
		server = AppDriver.startServer();
		TaskJobsTest.host();
		AppDriver.login("wangfang", "pass1234");
		startFlow("e0000003-0000-4000-8000-000000000003", "机房空调漏水报修", "e0000001-0000-4000-8000-000000000001");

		DayListMainActivity day = dayList(AppDriver.login("wangfang", "pass1234"));
		final ListView tasks = (ListView) day.findViewById(R.id.lv_selected_task);
		AppDriver.waitUntil("flow row", () -> tasks.getAdapter().getCount() == 2);
		View flow = tasks.getAdapter().getView(1, null, tasks);
		assertEquals("设备报修流程(机房空调漏水报修)", ((TextView) flow.findViewById(R.id.tv_name)).getText().toString());
		flow.performClick();
		final Intent[] chart = new Intent[1];
		AppDriver.waitUntil("flow chart", () -> (chart[0] = ShareJobsTest.started(FlowChartDetailActivity.class)) != null);
		FlowChartDetailActivity detail = Robolectric.buildActivity(FlowChartDetailActivity.class, chart[0]).setup().get();
		assertEquals("机房空调漏水报修", ((EditText) detail.findViewById(R.id.et_flowchart_title)).getText().toString());
		assertEquals("进行中", ((EditText) detail.findViewById(R.id.et_task_status)).getText().toString());
		ListView nodes = (ListView) detail.findViewById(R.id.lv_node);
		assertEquals(2, nodes.getAdapter().getCount());
		View second = nodes.getAdapter().getView(1, null, nodes);
		assertEquals("审批维修", text(second, R.id.tv_title));
		assertEquals("张伟", text(second, R.id.tv_executor));
		assertEquals("执行中", text(second, R.id.tv_status));
		assertEquals("已完成", text(nodes.getAdapter().getView(0, null, nodes), R.id.tv_status));

		second.performClick();
		final Intent[] info = new Intent[1];
		AppDriver.waitUntil("node info", () -> (info[0] = ShareJobsTest.started(CuringTaskBasicInfoActivity.class)) != null);
		CuringTaskBasicInfoActivity node = Robolectric.buildActivity(CuringTaskBasicInfoActivity.class, info[0]).setup().get();
		assertEquals("审批维修", ((EditText) node.findViewById(R.id.et_task_name)).getText().toString());
		assertEquals("确认是否维修及费用", ((EditText) node.findViewById(R.id.et_description)).getText().toString());
	}

	/** Home ▸ "+" ▸ day list, loaded. */
	static DayListMainActivity dayList(CalendarActivity home) throws Exception {
		home.findViewById(R.id.ib_operate).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		final DayListMainActivity day = Robolectric.buildActivity(DayListMainActivity.class,
				ShareJobsTest.started(DayListMainActivity.class)).setup().get();
		AppDriver.waitUntil("day list", () -> day.findViewById(R.id.btn_done).getVisibility() == View.VISIBLE);
		return day;
	}

	/** The day list's add button ▸ one of its four lists ▸ the row with that label ▸ the screen it opens. */
	private static Intent pickFromDayList(DayListMainActivity day, int item, Class<? extends Activity> list, String label,
			Class<? extends Activity> next) throws Exception {
		day.findViewById(R.id.btn_done).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Activity screen = Robolectric.buildActivity(list, ShareJobsTest.started(list)).setup().get();
		final ListView rows = (ListView) screen.findViewById(R.id.lv_task);
		AppDriver.waitUntil(label, () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals(label, text(row, R.id.tv_name));
		row.performClick();
		return ShareJobsTest.started(next);
	}

	/** The next-executor field ▸ SelectExecuterActivity (once the candidates are in) ▸ tick one ▸ done. */
	private static void chooseNextExecutor(Activity commit, String name) throws Exception {
		final Intent[] pick = new Intent[1];
		AppDriver.waitUntil("next executors", () -> {
			commit.findViewById(R.id.et_next_executor).performClick();
			return (pick[0] = ShareJobsTest.started(SelectExecuterActivity.class)) != null;
		});
		SelectExecuterActivity select = Robolectric.buildActivity(SelectExecuterActivity.class, pick[0]).setup().get();
		ListView people = (ListView) select.findViewById(R.id.lv_next_executer);
		assertEquals(2, people.getAdapter().getCount());
		for (int i = 0; i < people.getAdapter().getCount(); i++) {
			View row = people.getAdapter().getView(i, null, people);
			if (name.equals(text(row, R.id.tv_name))) {
				row.performClick();
			}
		}
		select.findViewById(R.id.btn_add).performClick();
		shadowOf(commit).receiveResult(pick[0], Activity.RESULT_OK, shadowOf(select).getResultIntent());
		assertEquals(name, ((EditText) commit.findViewById(R.id.et_next_executor)).getText().toString());
	}

	/** The first step as FirstNodeCommitActivity sends it (that screen is J21's). */
	static void startFlow(String starter, String title, String next) throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		HashMap<String, Object> params = new HashMap<>();
		params.put("token", GlobalVar.getTokenWithDb());
		params.put("pdl", new JSONObject().put("ExecDate", today).put("ExecutorID", starter).toString());
		params.put("ctes", "[{\"ID\":\"x" + System.nanoTime() + "\",\"NodeId\":\"" + FIRST_NODE + "\",\"ExecDate\":\"" + today + "\"}]");
		params.put("title", title);
		params.put("detailRemark", "空调滴水到机柜上");
		params.put("operatorID", starter);
		params.put("entID", GlobalVar.getEntId());
		params.put("nextNodeExecutors", "[\"" + next + "\"]");
		final JSONObject[] reply = new JSONObject[1];
		new WebApi(params, "CommitFirstNode").request(r -> reply[0] = r, null);
		AppDriver.waitUntil("flow stored", () -> reply[0] != null);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
