package com.cloud.ls.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.cloud.AppDriver;
import com.cloud.R;
import com.cloud.ls.api.EmployeeInfoAccess;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.config.GlobalVar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J30: a discussion group is created, renamed, loses a member and is dissolved by its creator. */
@RunWith(RobolectricTestRunner.class)
public class DiscussionJobsTest {

	static final String[] PEOPLE = { "e0000001-0000-4000-8000-000000000001", "e0000002-0000-4000-8000-000000000002",
			"e0000003-0000-4000-8000-000000000003" };

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		ChatJobsTest.isolate();
		server = AppDriver.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The intent of the next start of this screen, once the app has made it (starts of other screens are passed over). */
	static Intent started(Class<? extends Activity> cls) throws Exception {
		Intent[] got = new Intent[1];
		AppDriver.waitUntil("the app to open " + cls.getSimpleName(), () -> (got[0] = ShareJobsTest.started(cls)) != null);
		return got[0];
	}

	static <T extends Activity> T opened(Class<T> cls) throws Exception {
		return Robolectric.buildActivity(cls, started(cls)).setup().get();
	}

	/** The groups zhangwei's group list shows. */
	static List<String> groups(CalendarActivity home, String expect, boolean present) throws Exception {
		DiscussionListActivity screen = Robolectric.buildActivity(DiscussionListActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.lv_disscussion);
		AppDriver.waitUntil("the group list", () -> ChatJobsTest.rows(list).contains(expect) == present);
		return ChatJobsTest.rows(list);
	}

	@Test
	public void creatorCreatesRenamesRemovesAMemberAndDissolves() throws Exception {
		CalendarActivity home = AppDriver.login("zhangwei", "pass1234");
		// the people picker hands the create screen the chosen employees
		ArrayList<Employee> chosen = new ArrayList<>();
		for (String id : PEOPLE) {
			String found = new EmployeeInfoAccess().access(GlobalVar.getTokenWithDb(), id, GlobalVar.getEntUserId());
			chosen.add(new Gson().fromJson(found, Employee.class));
		}
		Intent pick = new Intent(home, DiscussionCreateActivity.class).putExtra("Members", chosen);
		DiscussionCreateActivity create = Robolectric.buildActivity(DiscussionCreateActivity.class, pick).setup().get();
		assertEquals("张伟,李娜,王芳(3人)", ((EditText) create.findViewById(R.id.et_name)).getText().toString());
		create.findViewById(R.id.btn_create).performClick();
		ChatActivity chat = opened(ChatActivity.class);
		assertTrue(groups(home, "张伟,李娜,王芳(3人)", true).contains("张伟"));

		chat.findViewById(R.id.btn_more).performClick();
		DiscussionMembersActivity members = opened(DiscussionMembersActivity.class);
		GridView grid = members.findViewById(R.id.gv_member);
		assertEquals(4, grid.getAdapter().getCount()); // three members and the add tile
		((EditText) members.findViewById(R.id.et_discussion_name)).setText("报价小组");
		members.findViewById(R.id.btn_modify).performClick();
		AppDriver.waitUntil("the rename", () -> members.getString(R.string.toast_save_ok).equals(ShadowToast.getTextOfLatestToast()));
		groups(home, "报价小组", true);

		// the creator taps wangfang and removes her
		grid.getAdapter().getView(2, null, grid).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(0);
		AppDriver.waitUntil("wangfang to leave the grid", () -> grid.getAdapter().getCount() == 3);

		members.findViewById(R.id.btn_exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.waitUntil("the group to be dissolved", members::isFinishing);
		assertEquals("解散成功", ShadowToast.getTextOfLatestToast());
		assertFalse(groups(home, "报价小组", false).contains("报价小组"));
	}

	/** zhangwei, on his own device, made the group 周会 (d1) with lina earlier. */
	private void weeklyGroup() throws Exception {
		com.cloud.ls.broadcast.PushJobsTest.post(server, "AddDiscussions", "{\"discuss\":\"{\\\"ID\\\":\\\"d1\\\",\\\"Name\\\":\\\"周会\\\",\\\"OperatorID\\\":\\\""
				+ PEOPLE[0] + "\\\"}\",\"memberIds\":\"[\\\"" + PEOPLE[0] + "\\\",\\\"" + PEOPLE[1] + "\\\"]\"}");
	}

	@Test
	public void memberCannotRenameButLeavesAndTheGroupLeavesHerList() throws Exception {
		weeklyGroup();
		CalendarActivity home = AppDriver.login("lina", "pass1234");
		DiscussionListActivity screen = Robolectric.buildActivity(DiscussionListActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.lv_disscussion);
		AppDriver.waitUntil("lina's groups", () -> SysMessageJobsTest.row(list, "周会") != null);
		SysMessageJobsTest.row(list, "周会").performClick();
		ChatActivity chat = opened(ChatActivity.class);
		chat.findViewById(R.id.btn_more).performClick();
		DiscussionMembersActivity members = opened(DiscussionMembersActivity.class);
		assertFalse(members.findViewById(R.id.et_discussion_name).isEnabled());
		assertEquals(android.view.View.GONE, members.findViewById(R.id.btn_modify).getVisibility());

		members.findViewById(R.id.btn_exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.waitUntil("lina to leave", members::isFinishing);
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertTrue(chat.isFinishing());
		groups(home, "周会", false);
	}

	@Test
	public void addingMembersToAGroupDissolvedMeanwhileSaysItFailed() throws Exception {
		weeklyGroup();
		AppDriver.login("zhangwei", "pass1234");
		ListView list = Robolectric.buildActivity(DiscussionListActivity.class).setup().get().findViewById(R.id.lv_disscussion);
		AppDriver.waitUntil("zhangwei's groups", () -> SysMessageJobsTest.row(list, "周会") != null);
		SysMessageJobsTest.row(list, "周会").performClick();
		opened(ChatActivity.class).findViewById(R.id.btn_more).performClick();
		GridView grid = opened(DiscussionMembersActivity.class).findViewById(R.id.gv_member);
		grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick(); // the add tile
		Intent pick = started(EmployeeHomeAvtivity.class);
		// his other device dissolves the group before he confirms the pick
		com.cloud.ls.broadcast.PushJobsTest.post(server, "RemoveDiscussions", "{\"discussId\":\"d1\"}");
		EmployeeHomeAvtivity picker = Robolectric.buildActivity(EmployeeHomeAvtivity.class, pick).setup().get();
		AppDriver.waitUntil("picker people", () -> picker.getmEmployees() != null && picker.getmEmployees().size() == 5);
		((EditText) picker.findViewById(R.id.et_search_txt)).setText("wangf");
		ListView found = picker.findViewById(R.id.addbook_lv);
		found.getAdapter().getView(0, null, found).performClick();
		picker.findViewById(R.id.tv_contact_ok).performClick();
		AppDriver.waitUntil("the failure", () -> "添加失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}
}
