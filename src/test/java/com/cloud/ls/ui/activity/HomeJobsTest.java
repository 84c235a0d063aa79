package com.cloud.ls.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cloud.AppDriver;
import com.cloud.R;
import com.cloud.ls.adapter.CalendarAdapter;
import com.cloud.ls.bean.CalendarTask;
import com.cloud.ls.config.GlobalVar;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** J7 home (the month grid, the day's tasks, drawer rows by role, background work) and J6 log out / quit. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	private static final String LINA = "e0000002-0000-4000-8000-000000000002";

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

	@Test
	public void homeShowsTheMonthTheDaysTasksAndTheRowsTheRolesAllow() throws Exception {
		CalendarActivity home = AppDriver.login("lina", "pass1234");
		Calendar now = Calendar.getInstance();
		String month = now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月";
		assertEquals(month, text(home, R.id.currentMonth).trim());
		assertEquals(month, shownGrid(home));
		home.findViewById(R.id.btn_today).performClick();
		assertEquals(month, shownGrid(home));

		ListView tasks = (ListView) home.findViewById(R.id.lv_task);
		AppDriver.waitUntil("the day's tasks", () -> tasks.getAdapter().getCount() > 0);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < tasks.getAdapter().getCount(); i++) {
			CalendarTask task = (CalendarTask) tasks.getAdapter().getItem(i);
			if ((task.F & 0x200000) == 0) { // not a note
				titles.add(task.T);
			}
		}
		assertTrue(titles.toString(), titles.contains("整理本周客户回访记录"));
		assertTrue(text(home, R.id.tv_summary).contains(home.getString(R.string.label_task_num) + titles.size()));

		// lina holds the meeting (1024), customer (2048) and project (4096) roles, not admin (4), promotion (8192),
		// questions (32768) or routine tasks (1048576)
		for (int row : new int[] { R.id.rl_meeting, R.id.rl_customer, R.id.rl_project, R.id.rl_logout }) {
			assertEquals(home.getResources().getResourceEntryName(row), View.VISIBLE, home.findViewById(row).getVisibility());
		}
		for (int row : new int[] { R.id.rl_curing_task, R.id.rl_question, R.id.rl_popularize }) {
			assertEquals(home.getResources().getResourceEntryName(row), View.GONE, home.findViewById(row).getVisibility());
		}
	}

	@Test
	public void noRoleCodesLeaveOnlyTheCommonRows() throws Exception {
		CalendarActivity home = AppDriver.login("zhaolei", "pass1234");
		for (int row : new int[] { R.id.rl_meeting, R.id.rl_customer, R.id.rl_sales_statistic, R.id.rl_project,
				R.id.rl_curing_task, R.id.rl_question, R.id.rl_popularize, R.id.rl_key_target }) {
			assertEquals(home.getResources().getResourceEntryName(row), View.GONE, home.findViewById(row).getVisibility());
		}
		for (int row : new int[] { R.id.rl_chat_message, R.id.rl_calendar_share, R.id.rl_logout, R.id.rl_quit }) {
			assertEquals(home.getResources().getResourceEntryName(row), View.VISIBLE, home.findViewById(row).getVisibility());
		}
	}

	@Test
	public void backgroundWorkReachesTheServer() throws Exception {
		AppDriver.login("lina", "pass1234");
		AppDriver.waitUntil("hub connection", () -> server.online(LINA));
		// the login log goes out after 30 s, the heartbeat on every third 20-s tick
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		AppDriver.waitUntil("login log and heartbeat", () -> loginLogged() && !activeTime().isEmpty());
	}

	@Test
	public void logoutFromTheDrawerEndsTheSessionAndReturnsToLogin() throws Exception {
		CalendarActivity home = AppDriver.login("lina", "pass1234");
		AppDriver.waitUntil("hub connection", () -> server.online(LINA));
		assertTrue(server.signedIn(LINA));
		home.findViewById(R.id.ibtn_right_menu).performClick(); // opens the drawer
		home.findViewById(R.id.rl_logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		AppDriver.serve(444);
		AppDriver.waitUntil("back on the login form", () -> startedLogin());
		assertTrue(home.isFinishing());
		assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("Application", Context.MODE_PRIVATE)
				.getInt("AUTO_LOGIN", -1));
		assertFalse(GlobalVar.isLogin());
		AppDriver.waitUntil("session ended, hub closed", () -> !server.signedIn(LINA) && !server.online(LINA));
	}

	@Test
	public void quitFromTheDrawerClosesTheScreensButKeepsAutoLogin() throws Exception {
		CalendarActivity home = AppDriver.login("lina", "pass1234");
		home.findViewById(R.id.ibtn_right_menu).performClick(); // opens the drawer
		home.findViewById(R.id.rl_quit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		AppDriver.serve(748);
		AppDriver.waitUntil("home closed", home::isFinishing);
		assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("Application", Context.MODE_PRIVATE)
				.getInt("AUTO_LOGIN", -1));
	}

	private boolean startedLogin() {
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}

	private boolean loginLogged() {
		for (JsonObject log : server.stored("loginlog")) {
			if (LINA.equals(log.has("eeID") ? log.get("eeID").getAsString() : "")) {
				return true;
			}
		}
		return false;
	}

	private String activeTime() {
		for (JsonObject e : server.stored("emp")) {
			if (LINA.equals(e.get("ID").getAsString())) {
				return e.has("ActiveTime") ? e.get("ActiveTime").getAsString() : "";
			}
		}
		return "";
	}

	/** The month of the grid the flipper shows. */
	private static String shownGrid(CalendarActivity home) {
		View grid = ((ViewFlipper) home.findViewById(R.id.flipper)).getCurrentView();
		assertEquals(View.VISIBLE, grid.getVisibility());
		CalendarAdapter days = (CalendarAdapter) ((GridView) grid).getAdapter();
		return days.getShowYear() + "年" + days.getShowMonth() + "月";
	}

	private static String text(CalendarActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}
}
