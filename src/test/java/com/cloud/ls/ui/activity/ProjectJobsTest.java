package com.cloud.ls.ui.activity;

import static com.cloud.AppDriver.started;
import static com.cloud.ls.ui.activity.MeetingJobsTest.LINA;
import static com.cloud.ls.ui.activity.MeetingJobsTest.WANGFANG;
import static com.cloud.ls.ui.activity.MeetingJobsTest.ZHANGWEI;
import static com.cloud.ls.ui.activity.MeetingJobsTest.choose;
import static com.cloud.ls.ui.activity.MeetingJobsTest.chooseEmployees;
import static com.cloud.ls.ui.activity.MeetingJobsTest.emp;
import static com.cloud.ls.ui.activity.MeetingJobsTest.loaded;
import static com.cloud.ls.ui.activity.MeetingJobsTest.row;
import static com.cloud.ls.ui.activity.MeetingJobsTest.shown;
import static com.cloud.ls.ui.activity.MeetingJobsTest.text;
import static com.cloud.ls.ui.activity.MeetingJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.AppDriver;
import com.cloud.PhoneBook;
import com.cloud.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Project jobs J36-J38, from Home ☰ ▸ projects. */
@RunWith(RobolectricTestRunner.class)
public class ProjectJobsTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.startServer();
		MeetingJobsTest.runningTask();
		phoneWithContacts();
	}

	/** The phone's SIM is ready and its contacts provider holds one contact. */
	static void phoneWithContacts() {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY).add("吴经理", "13900002222");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static org.robolectric.android.controller.ActivityController<ProjectListActivity> shownList;

	static ProjectListActivity openProjects(String account) throws Exception {
		CalendarActivity home = AppDriver.login(account, "pass1234");
		View row = home.findViewById(R.id.rl_project);
		assertEquals(View.VISIBLE, row.getVisibility());
		row.performClick();
		shownList = Robolectric.buildActivity(ProjectListActivity.class, started(home, ProjectListActivity.class)).setup();
		return shownList.get();
	}

	static String field(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens a project's detail from the list: its row, then "project detail" in the operations menu. */
	static ProjectDetailActivityV2 openDetail(ProjectListActivity list, String name) throws Exception {
		row(loaded(list, R.id.lv_project, name), name).performClick();
		choose(list.getString(R.string.operation_project_detail));
		ProjectDetailActivityV2 detail = Robolectric.buildActivity(ProjectDetailActivityV2.class,
				started(list, ProjectDetailActivityV2.class)).setup().get();
		AppDriver.waitUntil("the project detail", () -> name.equals(field(detail, R.id.et_project_name)));
		return detail;
	}

	@Test
	public void j36_browseMyProjectsAndSearchThem() throws Exception {
		ProjectListActivity list = openProjects("lina");
		ListView projects = loaded(list, R.id.lv_project, "港区仓储改造");
		assertTrue(text(row(projects, "港区仓储改造")).contains(list.getString(R.string.tv_project_status_proceeding)));
		assertTrue(text(row(projects, "一号仓库货架更新")).contains("王芳"));
		assertTrue(text(row(projects, "客户回访系统上线")).contains(list.getString(R.string.minutes_finish_status)));
		assertTrue(text(row(projects, "码头夜间照明")).contains(list.getString(R.string.tv_my_project_not_start)));

		list.findViewById(R.id.iv_select).performClick();
		Intent asked = started(list, ProjectSearchActivity.class);
		Activity search = Robolectric.buildActivity(ProjectSearchActivity.class, asked).setup().get();
		((EditText) search.findViewById(R.id.et_subject)).setText("仓");
		search.findViewById(R.id.btn_clear_status).performClick();
		choose("进行中");
		chooseEmployees(search, R.id.et_operator, emp(WANGFANG, "王芳"));
		search.findViewById(R.id.btn_clear_operator).performClick(); // the responsible person picked, then removed
		search.findViewById(R.id.btn_search).performClick();
		shadowOf(list).receiveResult(asked, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		AppDriver.waitUntil("the search result", () -> !shown(projects).contains("客户回访系统上线"));
		assertTrue(shown(projects).contains("一号仓库货架更新"));
		assertTrue(shown(projects).contains("港区仓储改造"));
		assertFalse(shown(projects).contains("码头夜间照明"));
	}

	@Test
	public void j37_createAProjectWithPeopleThenItsResponsibleCompletesIt() throws Exception {
		ProjectListActivity list = openProjects("lina");
		loaded(list, R.id.lv_project, "港区仓储改造");
		assertEquals(View.VISIBLE, list.findViewById(R.id.btn_add).getVisibility());
		list.findViewById(R.id.btn_add).performClick();
		Intent adding = started(list, ProjectAddActivityV2.class);
		Activity add = Robolectric.buildActivity(ProjectAddActivityV2.class, adding).setup().get();
		add.findViewById(R.id.btn_add).performClick();
		assertEquals("请填写项目名", toast());

		((EditText) add.findViewById(R.id.et_projectname)).setText("堆场扩建");
		((EditText) add.findViewById(R.id.et_demands)).setText("新增两万平米堆场");
		chooseEmployees(add, R.id.rl_head_people, emp(LINA, "李娜"));
		chooseEmployees(add, R.id.rl_supervise_people, emp(ZHANGWEI, "张伟"));
		chooseEmployees(add, R.id.rl_inform_person, new ArrayList<>(Arrays.asList(emp(WANGFANG, "王芳"))));

		add.findViewById(R.id.rl_peripheral_personnel).performClick();
		Intent asked = started(add, ProjectPeripheralPersonnelListActivity.class);
		Activity people = Robolectric.buildActivity(ProjectPeripheralPersonnelListActivity.class, asked).setup().get();
		people.findViewById(R.id.btn_add).performClick();
		choose("手工添加");
		Activity typed = Robolectric.buildActivity(InviteFriendAddActivity.class,
				started(people, InviteFriendAddActivity.class)).setup().get();
		((EditText) typed.findViewById(R.id.et_name)).setText("周工");
		((EditText) typed.findViewById(R.id.et_tel)).setText("1390000");
		typed.findViewById(R.id.btn_done).performClick();
		assertEquals("请输入正确的手机号码", toast());
		((EditText) typed.findViewById(R.id.et_tel)).setText("13900001111");
		typed.findViewById(R.id.btn_done).performClick();
		loaded(people, R.id.personnel_list, "周工");
		people.findViewById(R.id.btn_add).performClick();
		choose("从通讯录添加");
		Activity book = Robolectric.buildActivity(MailListAcitivty.class, started(people, MailListAcitivty.class)).setup().get();
		row(loaded(book, R.id.lv_contact, "吴经理"), "吴经理").performClick();
		book.findViewById(R.id.btn_add).performClick();
		ListView peopleList = loaded(people, R.id.personnel_list, "吴经理");
		assertTrue(shown(peopleList).contains("13900002222"));
		people.findViewById(R.id.btn_back).performClick();
		shadowOf(add).receiveResult(asked, shadowOf(people).getResultCode(), shadowOf(people).getResultIntent());
		add.findViewById(R.id.btn_add).performClick();
		AppDriver.waitUntil("the project to be saved", add::isFinishing);
		// back on the list, which reloads when it comes to the front again
		shownList.pause();
		shadowOf(list).receiveResult(adding, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		shownList.resume();

		ProjectDetailActivityV2 detail = openDetail(list, "堆场扩建");
		assertEquals("张伟", field(detail, R.id.et_project_supervisepeople));
		assertEquals("已知会1人", field(detail, R.id.tv_inform_person));
		assertEquals("已选2人", field(detail, R.id.tv_peripheral_personnel));
		detail.findViewById(R.id.rl_peripheral_personnel).performClick();
		Activity outside = Robolectric.buildActivity(AttendeeReadActivity.class, started(detail, AttendeeReadActivity.class)).setup().get();
		ListView outsiders = loaded(outside, R.id.lv_attendees, "周工");
		assertTrue(shown(outsiders).contains("吴经理"));

		detail.findViewById(R.id.btn_operation).performClick();
		choose(detail.getString(R.string.operation_project_edit));
		Activity saved = Robolectric.buildActivity(ProjectAddActivityV2.class, started(detail, ProjectAddActivityV2.class)).setup().get();
		AppDriver.waitUntil("the project to edit", () -> "堆场扩建".equals(field(saved, R.id.et_projectname)));
		saved.findViewById(R.id.btn_add).performClick(); // a top-level project: no weight is asked
		AppDriver.waitUntil("the edited project to be saved", saved::isFinishing);

		detail.findViewById(R.id.btn_operation).performClick();
		choose(detail.getString(R.string.operation_project_edit));
		Activity edit = Robolectric.buildActivity(ProjectAddActivityV2.class, started(detail, ProjectAddActivityV2.class)).setup().get();
		assertEquals(View.VISIBLE, edit.findViewById(R.id.btn_complete).getVisibility());
		edit.findViewById(R.id.btn_complete).performClick();
		AlertDialog reason = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		findEditText(reason.getWindow().getDecorView()).setText("提前完工");
		reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.waitUntil("the project to be completed", edit::isFinishing);

		ProjectListActivity again = openProjects("lina");
		ListView rows = loaded(again, R.id.lv_project, "堆场扩建");
		assertTrue(text(row(rows, "堆场扩建")).contains(again.getString(R.string.minutes_finish_status)));
	}

	static EditText findEditText(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = findEditText(((ViewGroup) v).getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}

	@Test
	public void j38_viewAProjectWithItsSubProjectsMeetingsAndDynamicsThenDeleteOne() throws Exception {
		ProjectListActivity list = openProjects("lina");
		MeetingJobsTest.syncAddressBook();
		ProjectDetailActivityV2 detail = openDetail(list, "港区仓储改造");
		assertEquals("李娜", field(detail, R.id.et_project_headman));
		detail.findViewById(R.id.rl_inform_person).performClick();
		Activity informed = Robolectric.buildActivity(AttendeeReadActivity.class, started(detail, AttendeeReadActivity.class)).setup().get();
		ListView readers = loaded(informed, R.id.lv_attendees, "王芳");
		assertTrue(text(row(readers, "王芳")).contains(informed.getString(R.string.btn_meeting_unread)));
		assertEquals("30%", field(detail, R.id.et_progress));
		detail.findViewById(R.id.rl_son).performClick();
		loaded(detail, R.id.lv_son, "一号仓库货架更新");
		detail.findViewById(R.id.rl_meeting).performClick();
		loaded(detail, R.id.lv_meeting, "仓储改造项目启动会");

		detail.findViewById(R.id.btn_operation).performClick();
		choose(detail.getString(R.string.tv_project_dynamic));
		Activity dynamics = Robolectric.buildActivity(ProjectDynamicActivity.class,
				started(detail, ProjectDynamicActivity.class)).setup().get();
		assertTrue(MeetingJobsTest.text(dynamics.getWindow().getDecorView()).contains("创建了项目 港区仓储改造"));

		ProjectDetailActivityV2 notStarted = openDetail(list, "码头夜间照明");
		notStarted.findViewById(R.id.btn_operation).performClick();
		choose(notStarted.getString(R.string.operation_project_delete));
		AppDriver.waitUntil("the project to be deleted", notStarted::isFinishing);
		ProjectListActivity again = openProjects("lina");
		ListView rows = loaded(again, R.id.lv_project, "港区仓储改造");
		assertFalse(shown(rows).contains("码头夜间照明"));
	}

	@Test
	public void j37_subProjectNeedsAValidWeightAndCanBeAborted() throws Exception {
		ProjectListActivity list = openProjects("lina");
		row(loaded(list, R.id.lv_project, "港区仓储改造"), "港区仓储改造").performClick();
		choose(list.getString(R.string.operation_add_sub_project));
		Activity add = Robolectric.buildActivity(ProjectAddActivityV2.class, started(list, ProjectAddActivityV2.class)).setup().get();
		assertEquals("港区仓储改造", field(add, R.id.et_project));
		((EditText) add.findViewById(R.id.et_projectname)).setText("二号仓库照明改造");
		chooseEmployees(add, R.id.rl_head_people, emp(LINA, "李娜"));
		chooseEmployees(add, R.id.rl_supervise_people, emp(ZHANGWEI, "张伟"));
		((EditText) add.findViewById(R.id.et_weight)).setText("05");
		add.findViewById(R.id.btn_add).performClick();
		assertEquals("请输入正确的权重", toast());
		((EditText) add.findViewById(R.id.et_weight)).setText("2");
		add.findViewById(R.id.btn_add).performClick();
		AppDriver.waitUntil("the sub-project to be saved", add::isFinishing);

		ProjectDetailActivityV2 parent = openDetail(list, "港区仓储改造");
		parent.findViewById(R.id.rl_son).performClick();
		loaded(parent, R.id.lv_son, "二号仓库照明改造");

		shownList.pause().resume();
		ProjectDetailActivityV2 sub = openDetail(list, "二号仓库照明改造");
		assertEquals("港区仓储改造", field(sub, R.id.et_fpanme));
		sub.findViewById(R.id.btn_operation).performClick();
		choose(sub.getString(R.string.operation_project_edit));
		Activity edit = Robolectric.buildActivity(ProjectAddActivityV2.class, started(sub, ProjectAddActivityV2.class)).setup().get();
		edit.findViewById(R.id.btn_termination).performClick();
		AlertDialog reason = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		findEditText(reason.getWindow().getDecorView()).setText("并入一期");
		reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.waitUntil("the sub-project to be aborted", edit::isFinishing);

		shownList.pause().resume();
		ListView rows = (ListView) list.findViewById(R.id.lv_project);
		AppDriver.waitUntil("the aborted badge", () -> text(row(rows, "二号仓库照明改造")).contains(list.getString(R.string.tv_project_stop)));
	}

	/** ProjectMettingActivity has no starter: opened by intent with the project id its code reads. */
	@Test
	public void j36_projectMeetingsScreenListsTheProjectsMeetings() throws Exception {
		AppDriver.login("lina", "pass1234");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ProjectMettingActivity.class)
				.putExtra("Project", "p0000001-0000-4000-8000-000000000001");
		Activity meetings = Robolectric.buildActivity(ProjectMettingActivity.class, open).setup().get();
		ListView rows = loaded(meetings, R.id.lv_projectmeeting, "仓储改造项目启动会");
		assertFalse(shown(rows).contains("季度销售例会"));
		row(rows, "仓储改造项目启动会").performClick();
		Activity detail = Robolectric.buildActivity(MeetingDetailActivity.class, started(meetings, MeetingDetailActivity.class)).setup().get();
		assertEquals("港区仓储改造", field(detail, R.id.tv_project));
	}

	@Test
	public void j38_aTaskAddedFromTheListShowsOnTheProject() throws Exception {
		ProjectListActivity list = openProjects("lina");
		row(loaded(list, R.id.lv_project, "港区仓储改造"), "港区仓储改造").performClick();
		choose(list.getString(R.string.operation_project_add_task));
		Activity add = Robolectric.buildActivity(TaskAddActivity.class, started(list, TaskAddActivity.class)).setup().get();
		((TextView) add.findViewById(R.id.et_taskname)).setText("货架供应商比价");
		chooseEmployees(add, R.id.rl_executor, new ArrayList<>(Arrays.asList(emp(WANGFANG, "王芳"))));
		((TextView) add.findViewById(R.id.et_weight)).setText("2");
		add.findViewById(R.id.btn_done).performClick();
		AppDriver.waitUntil("the task to be added", add::isFinishing);

		ProjectDetailActivityV2 detail = openDetail(list, "港区仓储改造");
		detail.findViewById(R.id.rl_task).performClick();
		loaded(detail, R.id.lv_task, "货架供应商比价");

		// the list's "project tasks" entry is handled but never offered: the screen opened as showProjectTaskList does
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ProjectTaskListActivity.class)
				.putExtra("ID", "p0000001-0000-4000-8000-000000000001");
		Activity tasks = Robolectric.buildActivity(ProjectTaskListActivity.class, open).setup().get();
		loaded(tasks, R.id.lv_task, "货架供应商比价");
	}
}
