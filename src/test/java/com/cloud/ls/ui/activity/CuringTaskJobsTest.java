package com.cloud.ls.ui.activity;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cloud.AppDriver;
import com.cloud.R;
import com.cloud.ls.bean.CuringTask;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** J24 the routine-task centre: its five tabs over what was committed and started, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CuringTaskJobsTest {

	private static final String ZHANGWEI = "e0000001-0000-4000-8000-000000000001";
	private static final String WANGFANG = "e0000003-0000-4000-8000-000000000003";
	private static final String ZHAOLEI = "e0000004-0000-4000-8000-000000000004";

	private StubServer server;

	@After
	public void stop() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void centreTabsShowTheDayListsRoutineHistoryAndRunningFlows() throws Exception {
		server = AppDriver.startServer();
		TaskJobsTest.host();
		AppDriver.login("wangfang", "pass1234");
		DayListJobsTest.commitDayList(WANGFANG, "", ZHANGWEI);
		DayListJobsTest.commitDayList(ZHAOLEI, "");
		FlowJobsTest.startFlow(WANGFANG, "机房空调漏水报修", ZHANGWEI);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

		FragmentTabHost tabs = centre(AppDriver.login("wangfang", "pass1234"));
		assertEquals("赵磊 ", text(rows(tabs, 0, R.id.lv_supervise_day_list), R.id.tv_name));
		assertEquals(today, text(rows(tabs, 2, R.id.lv_supervise_day_list), R.id.tv_date));
		ListView history = rows(tabs, 3, R.id.lv_task);
		assertEquals("每日设备巡检", text(history, R.id.tv_name));
		assertEquals("r0000001-0000-4000-8000-000000000001", ((CuringTask) DayListJobsTest.items(history).getItem(0)).ID); // the task it opens
		assertEquals("机房空调漏水报修", text(rows(tabs, 4, R.id.lv_task), R.id.tv_title));

		tabs = centre(AppDriver.login("zhangwei", "pass1234"));
		assertEquals("王芳", text(rows(tabs, 1, R.id.lv_supervise_day_list), R.id.tv_name));
	}

	@Test
	public void aFlowsDetailAnsweringAfterTheCentreClosedIsDropped() throws Exception {
		server = AppDriver.startServer();
		TaskJobsTest.host();
		CalendarActivity home = AppDriver.login("wangfang", "pass1234");
		FlowJobsTest.startFlow(WANGFANG, "机房空调漏水报修", ZHANGWEI);
		home.findViewById(R.id.rl_curing_task).performClick();
		ActivityController<CuringTaskManageActivity> centre = Robolectric.buildActivity(CuringTaskManageActivity.class,
				ShareJobsTest.started(CuringTaskManageActivity.class)).setup();
		ListView flows = rows((FragmentTabHost) centre.get().findViewById(android.R.id.tabhost), 4, R.id.lv_task);
		DayListJobsTest.items(flows).getView(0, null, flows).performClick();
		centre.pause().stop().destroy();
		AppDriver.waitForAsyncTasks("the detail's answer");
	}

	/** Home ☰ ▸ routine tasks. */
	private static FragmentTabHost centre(CalendarActivity home) {
		home.findViewById(R.id.rl_curing_task).performClick();
		CuringTaskManageActivity centre = Robolectric.buildActivity(CuringTaskManageActivity.class,
				ShareJobsTest.started(CuringTaskManageActivity.class)).setup().get();
		return (FragmentTabHost) centre.findViewById(android.R.id.tabhost);
	}

	/** Taps the tab and waits for its list to hold exactly one row. */
	private static ListView rows(TabHost tabs, int tab, int listId) throws Exception {
		tabs.getTabWidget().getChildAt(tab).performClick();
		final ListView[] list = new ListView[1];
		AppDriver.waitUntil("tab " + tab, () -> {
			list[0] = (ListView) tabs.getRootView().findViewById(listId);
			return list[0] != null && DayListJobsTest.items(list[0]) != null && DayListJobsTest.items(list[0]).getCount() == 1;
		});
		return list[0];
	}

	private static String text(ListView list, int id) {
		return ((TextView) DayListJobsTest.items(list).getView(0, null, list).findViewById(id)).getText().toString();
	}
}
