package com.cloud.ls.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.cloud.AppDriver;
import com.cloud.R;
import com.cloud.ls.api.AddMoveTrajectory;
import com.cloud.ls.bean.Move;
import com.cloud.ls.bean.Trajectory;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.sqlite.trajectroy.TrajectoryDBManager;
import com.cloud.ls.ui.activity.CalendarActivity;
import com.cloud.ls.ui.activity.TrajectoryHistoryActivity;

import com.google.gson.Gson;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * J49's local TABLE_TRAJECTORY: the history screen takes my own movement from it when it holds a full page (20) of
 * the asked range, and never takes a colleague's from it.
 */
@RunWith(RobolectricTestRunner.class)
public class TrajectoryFragmentTest {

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

	private static Trajectory cached(String id, LocalDate day) {
		Trajectory t = new Trajectory();
		t.setID(id);
		t.setLatitude(31.2);
		t.setLongitude(121.4);
		t.setAddress("缓存点" + id);
		t.setTime(day + " 09:00:00");
		return t;
	}

	/** What earlier visits to my own history left in the local table: a month and more of check-ins, the newest today. */
	private static void myCachedMonth(Activity context) {
		List<Trajectory> rows = new ArrayList<>();
		LocalDate today = LocalDate.now();
		rows.add(cached("old", today.minusMonths(1).minusDays(3)));
		for (int i = 2; i <= 26; i++) {
			rows.add(cached("d" + i, today.minusDays(i)));
		}
		rows.add(cached("today", today));
		TrajectoryDBManager.getInstance(context).saveTrajectoryList(rows);
	}

	/** The history screen as the movement screen (mine) or a share row (a colleague's) opens it, with the rows it shows. */
	private static List<String> history(Intent how, int atLeast) throws Exception {
		TrajectoryHistoryActivity history = Robolectric.buildActivity(TrajectoryHistoryActivity.class, how).setup().get();
		ListView list = (ListView) history.findViewById(R.id.lv_move_trajectory);
		AppDriver.waitUntil("the history", () -> list.getAdapter().getCount() >= atLeast + 2); // with its header and footer
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Trajectory) {
				shown.add(((Trajectory) list.getAdapter().getItem(i)).getID());
			}
		}
		return shown;
	}

	@Test
	public void aFullPageInTheLocalTableOpensMyHistoryWithoutAskingTheServer() throws Exception {
		CalendarActivity home = AppDriver.login("zhangwei", "pass1234");
		myCachedMonth(home);
		List<String> shown = history(new Intent(), 20); // the stand-in holds no movement of mine
		assertEquals(20, shown.size()); // one server page, newest first, within the asked month
		assertEquals("d2", shown.get(0));
		assertEquals("d21", shown.get(19));
	}

	@Test
	public void aColleaguesHistoryComesFromTheServerEvenWithMyPageCached() throws Exception {
		AppDriver.login("lina", "pass1234");
		Move m = new Move();
		m.EeID = LINA;
		m.Id = "lina-move-1";
		m.BusinessType = 27;
		m.Address = "上海市闵行区莘庄";
		m.Latitude = 31.1f;
		m.Longitude = 121.3f;
		HashMap<String, Object> map = new HashMap<>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("moveTrajectory", new Gson().toJson(Arrays.asList(m)));
		String[] reply = new String[1];
		new AddMoveTrajectory(r -> reply[0] = r).request(map);
		AppDriver.waitUntil("her check-in", () -> reply[0] != null);

		CalendarActivity home = AppDriver.login("zhangwei", "pass1234");
		myCachedMonth(home);
		Intent hers = new Intent().putExtra("eeID", LINA).putExtra("Name", "李娜");
		assertEquals(Arrays.asList("lina-move-1"), history(hers, 1));
	}
}
