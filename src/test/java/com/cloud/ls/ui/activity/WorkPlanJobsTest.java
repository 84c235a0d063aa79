package com.cloud.ls.ui.activity;

import static com.cloud.AppDriver.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cloud.AppDriver;
import com.cloud.R;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.bean.workplan.WorkPlanItemDetail;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.view.pulltorefrush.library.PullToRefreshListView;

import com.google.gson.JsonObject;

import java.util.Collections;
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

/**
 * J53 work plans, on the work-plan screen (WorkPlanManageActivity, which no screen of the app starts): a yearly
 * plan with two items is written through its "+", then its supervisor passes it from the tab of plans to audit.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkPlanJobsTest {

	private static final String ZHANGWEI = "e0000001-0000-4000-8000-000000000001";
	private static final String LINA = "e0000002-0000-4000-8000-000000000002";
	private static final String WANGFANG = "e0000003-0000-4000-8000-000000000003";

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.startServer();
		GlobalVar.setLogin(false);
		// a device always lists the app's task; the home screen looks at it when the plan's notice arrives
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), WorkPlanDetailActivity.class);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void toast(String text) throws Exception {
		AppDriver.waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The person picker (EmployeeHomeAvtivity) hands back the chosen colleague. */
	private static void pick(WorkPlanDetailActivity plan, int row, String id, String name) throws Exception {
		plan.findViewById(row).performClick();
		Intent picker = started(plan, EmployeeHomeAvtivity.class);
		Employee e = new Employee();
		e.ID = id;
		e.Name = name;
		shadowOf(plan).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("Employee", e));
	}

	/** Plan item ▸ content ▸ done; with tryEmpty, done is pressed first with no content (refused). */
	private static void addItem(WorkPlanDetailActivity plan, String content, boolean tryEmpty) throws Exception {
		plan.findViewById(R.id.btn_add_plan_item).performClick();
		Intent intent = started(plan, WorkPlanDetailItemActivity.class);
		WorkPlanDetailItemActivity item = Robolectric.buildActivity(WorkPlanDetailItemActivity.class, intent).setup().get();
		if (tryEmpty) {
			item.findViewById(R.id.btn_operato).performClick();
			toast(item.getString(R.string.tv_plese_input_plan_content));
			assertTrue(!item.isFinishing());
		}
		((EditText) item.findViewById(R.id.et_plan_content)).setText(content);
		item.findViewById(R.id.btn_operato).performClick();
		shadowOf(plan).receiveResult(intent, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
	}

	@Test
	public void aYearlyPlanWithItemsIsSavedOnlyWhenCompleteAndItsSupervisorPassesIt() throws Exception {
		AppDriver.login("zhangwei", "pass1234");
		WorkPlanManageActivity manage = Robolectric.buildActivity(WorkPlanManageActivity.class).setup().get();
		manage.findViewById(R.id.btn_operato).performClick();
		WorkPlanDetailActivity plan = AppDriver.open(manage, WorkPlanDetailActivity.class);
		plan.findViewById(R.id.btn_operato).performClick();
		toast(plan.getString(R.string.tv_plese_input_plan_information));

		plan.findViewById(R.id.ll_plan_type).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // yearly
		((EditText) plan.findViewById(R.id.et_plan_explain)).setText("全年销售额增长百分之二十");
		pick(plan, R.id.ll_plan_audit_person, LINA, "李娜");
		pick(plan, R.id.ll_plan_assess_person, WANGFANG, "王芳");
		addItem(plan, "拜访十家重点客户", true);
		addItem(plan, "完成四个季度回款", false);
		// the first item is opened again from the plan's list and its content changed
		ListView items = (ListView) plan.findViewById(R.id.lv_plan_detail);
		items.getAdapter().getView(0, null, items).performClick();
		Intent edit = started(plan, WorkPlanDetailItemActivity.class);
		WorkPlanDetailItemActivity item = Robolectric.buildActivity(WorkPlanDetailItemActivity.class, edit).setup().get();
		((EditText) item.findViewById(R.id.et_plan_content)).setText("拜访十二家重点客户");
		item.findViewById(R.id.btn_operato).performClick();
		shadowOf(plan).receiveResult(edit, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
		plan.findViewById(R.id.btn_operato).performClick();
		toast("保存成功");

		List<JsonObject> plans = server.stored("keytarget");
		assertEquals(1, plans.size());
		JsonObject saved = plans.get(0);
		assertEquals(ZHANGWEI, saved.get("EeID").getAsString());
		assertEquals(LINA, saved.get("AuditorID").getAsString());
		assertEquals(WANGFANG, saved.get("SupervisionID").getAsString());
		assertEquals(1, saved.get("TargetType").getAsInt());
		String id = saved.get("ID").getAsString();
		assertEquals(java.util.Arrays.asList("拜访十二家重点客户", "完成四个季度回款"), server.stored("keytargetItem").stream()
				.filter(i -> id.equals(i.get("KeyTargetID").getAsString())).map(i -> i.get("KeyTargetContent").getAsString())
				.collect(java.util.stream.Collectors.toList()));

		// the yearly row's "more" lists this year's plans, the new one among them
		String year = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));
		WorkPlanManageActivity again = Robolectric.buildActivity(WorkPlanManageActivity.class).setup().get();
		AppDriver.waitUntil("the yearly row", () -> year.equals(((TextView) again.findViewById(R.id.tv_time_year)).getText().toString()));
		again.findViewById(R.id.tv_year_plan_more).performClick();
		WorkPlanSerchActivity more = AppDriver.open(again, WorkPlanSerchActivity.class);
		assertEquals(year, ((EditText) more.findViewById(R.id.et_year_select)).getText().toString());
		ListView yearly = ((PullToRefreshListView) more.findViewById(R.id.lv_work_plan)).getRefreshableView();
		AppDriver.waitUntil("this year's plan", () -> yearly.getAdapter().getCount() == 1);
		assertEquals(id, ((WorkPlanItemDetail) yearly.getAdapter().getItem(0)).getID());
		// a status is picked on this search screen, then on a second one: it lands in the second one's field
		String[] status = more.getResources().getStringArray(R.array.work_plan_status);
		more.findViewById(R.id.et_plan_status_select).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		again.findViewById(R.id.tv_year_plan_more).performClick();
		WorkPlanSerchActivity second = AppDriver.open(again, WorkPlanSerchActivity.class);
		second.findViewById(R.id.et_plan_status_select).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		assertEquals(status[3], ((EditText) second.findViewById(R.id.et_plan_status_select)).getText().toString());

		// the owner opens his new plan: it waits for its audit, and he may edit or delete it
		ShadowAlertDialog.reset();
		WorkPlanDetailActivity mine = Robolectric.buildActivity(WorkPlanDetailActivity.class, new Intent().putExtra("workPlanId", id)).setup().get();
		AppDriver.waitUntil("the owner's operations", () -> {
			mine.findViewById(R.id.btn_operato).performClick();
			return ShadowAlertDialog.getLatestAlertDialog() != null;
		});
		assertEquals(status[3], ((EditText) mine.findViewById(R.id.et_plan_status)).getText().toString()); // 待审核 (8)
		assertEquals(3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);

		AppDriver.login("lina", "pass1234");
		WorkPlanManageActivity audit = Robolectric.buildActivity(WorkPlanManageActivity.class).setup().get();
		((TabHost) audit.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = ((PullToRefreshListView) audit.findViewById(R.id.lv_search_supervise_work_plan)).getRefreshableView();
		AppDriver.waitUntil("the plan to audit", () -> rows.getAdapter().getCount() == 1);
		rows.getAdapter().getView(0, null, rows).performClick();
		WorkPlanDetailActivity check = AppDriver.open(audit, WorkPlanDetailActivity.class);
		AppDriver.waitUntil("the plan", () -> "全年销售额增长百分之二十".equals(((EditText) check.findViewById(R.id.et_plan_explain)).getText().toString()));
		assertEquals("李娜", ((EditText) check.findViewById(R.id.et_plan_audit_person)).getText().toString());
		assertEquals("王芳", ((EditText) check.findViewById(R.id.et_plan_assess_person)).getText().toString());
		((CheckBox) check.findViewById(R.id.checkbox)).setChecked(true);
		check.findViewById(R.id.btn_pass_supervise).performClick();
		toast("审核完成");
		assertEquals(1, server.stored("keytarget").get(0).get("Status").getAsInt());
		assertTrue(check.isFinishing());
	}
}
