package com.cloud.ls.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.AppDriver;
import com.cloud.R;
import com.cloud.ls.api.WebApi;
import com.cloud.ls.config.GlobalVar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import stubserver.StubServer;

/** J25 sharing with colleagues and J26 viewing what a colleague shares, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

	private static final String ZHANGWEI = "e0000001-0000-4000-8000-000000000001";

	private StubServer server;

	@After
	public void stop() {
		if (server != null) {
			server.stop();
		}
	}

	/** J25: share my calendar with two colleagues through the picker; one of them then finds it and opens my calendar. */
	@Test
	public void shareCalendarWithTwoColleagues() throws Exception {
		server = AppDriver.startServer();
		TaskJobsTest.host();
		ShareActitvity share = openShare(AppDriver.login("zhangwei", "pass1234"));
		final Button btnShare = (Button) share.findViewById(R.id.btn_share);
		AppDriver.waitUntil("my viewers", () -> "分享(0)".equals(btnShare.getText().toString()));

		btnShare.performClick();
		Intent pick = started(EmployeeHomeAvtivity.class);
		assertEquals(1, pick.getIntExtra("shareType", 0));
		final EmployeeHomeAvtivity picker = Robolectric.buildActivity(EmployeeHomeAvtivity.class, pick).setup().get();
		AppDriver.waitUntil("picker people", () -> picker.getmEmployees() != null && picker.getmEmployees().size() == 5);
		EditText search = (EditText) picker.findViewById(R.id.et_search_txt);
		ListView found = (ListView) picker.findViewById(R.id.addbook_lv);
		for (String who : new String[] { "lina", "wangf" }) {
			search.setText(who);
			assertEquals(1, found.getAdapter().getCount());
			found.getAdapter().getView(0, null, found).performClick();
		}
		picker.findViewById(R.id.tv_contact_ok).performClick();
		AppDriver.waitUntil("share stored", picker::isFinishing);
		shadowOf(share).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("分享(2)", btnShare.getText().toString());

		final ShareActitvity hers = openShare(AppDriver.login("lina", "pass1234"));
		final ListView sharers = (ListView) hers.findViewById(R.id.lv_content);
		AppDriver.waitUntil("shared with me", () -> sharers.getAdapter() != null && sharers.getAdapter().getCount() == 1);
		assertEquals("张伟", name(sharers, 0));
		sharers.getAdapter().getView(0, null, sharers).performClick();
		assertTrue(started(CalendarShareActivity.class) != null);
	}

	/** J26: a colleague's shared calendar shows her tasks of the day; her shared post tasks open as a list. */
	@Test
	public void viewAColleaguesCalendarAndPostTasks() throws Exception {
		server = AppDriver.startServer();
		TaskJobsTest.host();
		AppDriver.login("lina", "pass1234");
		storeShare(1, "e0000002-0000-4000-8000-000000000002", ZHANGWEI);
		storeShare(2, "e0000002-0000-4000-8000-000000000002", ZHANGWEI);

		ShareActitvity share = openShare(AppDriver.login("zhangwei", "pass1234"));
		final ListView sharers = (ListView) share.findViewById(R.id.lv_content);
		AppDriver.waitUntil("calendar sharers", () -> sharers.getAdapter() != null && sharers.getAdapter().getCount() == 1);
		assertEquals("李娜", name(sharers, 0));
		sharers.getAdapter().getView(0, null, sharers).performClick();
		final CalendarShareActivity cal = Robolectric.buildActivity(CalendarShareActivity.class,
				started(CalendarShareActivity.class)).setup().get();
		assertEquals("李娜", ((TextView) cal.findViewById(R.id.tv_name)).getText().toString());
		final ListView tasks = (ListView) cal.findViewById(R.id.lv_task);
		// the month is asked for a second after the screen opens: let the clock run
		AppDriver.waitUntil("her tasks of today", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return tasks.getAdapter() != null && tasks.getAdapter().getCount() == 1;
		});
		assertTrue(texts(tasks.getAdapter().getView(0, null, tasks)).contains("整理本周客户回访记录"));

		final ListAdapter calendarSharers = sharers.getAdapter();
		share.findViewById(R.id.tv_task).performClick();
		AppDriver.waitUntil("post-task sharers", () -> sharers.getAdapter() != null && sharers.getAdapter() != calendarSharers
				&& sharers.getAdapter().getCount() == 1);
		sharers.getAdapter().getView(0, null, sharers).performClick();
		final Intent[] list = new Intent[1];
		AppDriver.waitUntil("post task list", () -> (list[0] = started(StdTaskListActivity.class)) != null);
		StdTaskListActivity std = Robolectric.buildActivity(StdTaskListActivity.class, list[0]).setup().get();
		assertEquals("李娜的岗位任务", ((TextView) std.findViewById(R.id.tv_name)).getText().toString());
		ListView posts = (ListView) std.findViewById(R.id.lv_post_task);
		assertEquals(1, posts.getAdapter().getCount());
		assertTrue(texts(posts.getAdapter().getView(0, null, posts)).contains("岗位日常：客户电话回访"));
		assertEquals(View.GONE, std.findViewById(R.id.lv_curing_task).getVisibility());
	}

	/** The post-task share list cannot load its viewers (the server is gone): it offers no done button to save them with. */
	@Test
	public void aShareListThatFailedToLoadOffersNoDone() throws Exception {
		AppDriver.startServer().stop();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmployeeListActivity.class).putExtra("Action", 8);
		final EmployeeListActivity list = Robolectric.buildActivity(EmployeeListActivity.class, intent).setup().get();
		AppDriver.waitUntil("the load gives up", () -> list.findViewById(R.id.progress).getVisibility() == View.GONE);
		assertEquals(View.GONE, list.findViewById(R.id.btn_done).getVisibility());
	}

	/** A post-task detail opened without its task offers neither the template icon nor the files button, which open that task's files. */
	@Test
	public void aPostTaskDetailWithoutItsTaskOffersNoFiles() throws Exception {
		StdTaskDetailActivity detail = Robolectric.buildActivity(StdTaskDetailActivity.class).setup().get();
		assertEquals(View.GONE, detail.findViewById(R.id.iv_templet).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.btn_exec_files).getVisibility());
	}

	/** Home ☰ ▸ calendar share; the first visit syncs the address book and restarts the screen. */
	private static ShareActitvity openShare(CalendarActivity home) throws Exception {
		home.findViewById(R.id.rl_calendar_share).performClick();
		final ShareActitvity syncing = Robolectric.buildActivity(ShareActitvity.class, started(ShareActitvity.class)).setup().get();
		final Intent[] again = new Intent[1];
		// the sync's thread starts the screen again and closes this one
		AppDriver.waitUntil("address book sync", () -> (again[0] != null || (again[0] = started(ShareActitvity.class)) != null)
				&& syncing.isFinishing());
		return Robolectric.buildActivity(ShareActitvity.class, again[0]).setup().get();
	}

	/** The next screen started of that class (earlier starts of other screens, e.g. by a login, are passed over). */
	static Intent started(Class<?> screen) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (Intent i = app.getNextStartedActivity(); i != null; i = app.getNextStartedActivity()) {
			if (screen.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		return null;
	}

	/** The owner's share as the people picker sends it (the owner's screens are J25's). */
	private static void storeShare(int shareType, String owner, String viewer) throws Exception {
		HashMap<String, Object> map = new HashMap<>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("viewerIDs", "[\"" + viewer + "\"]");
		map.put("eeID", owner);
		map.put("shareType", shareType);
		final JSONObject[] reply = new JSONObject[1];
		new WebApi(map, "AddEmployeeForShare").request(r -> reply[0] = r, null);
		AppDriver.waitUntil("share " + shareType, () -> reply[0] != null);
	}

	private static String name(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().toString();
	}

	private static List<String> texts(View v) {
		List<String> l = new ArrayList<>();
		if (v instanceof TextView) {
			l.add(((TextView) v).getText().toString());
		} else if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				l.addAll(texts(((android.view.ViewGroup) v).getChildAt(i)));
			}
		}
		return l;
	}
}
