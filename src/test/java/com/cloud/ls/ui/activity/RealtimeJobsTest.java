package com.cloud.ls.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;

import com.cloud.AppDriver;
import com.cloud.R;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.service.LtoolsService;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J59: home's hub connection, its 20-second tick (drop while offline, reconnect after), and SYS notices. */
@RunWith(RobolectricTestRunner.class)
public class RealtimeJobsTest {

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

	@Test
	public void tickDropsTheHubOfflineReconnectsOnlineAndASysNoticeOpensItsList() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ChatJobsTest.home("zhangwei");
		ChatJobsTest.onTop(CalendarActivity.class.getName());
		ShadowNotificationManager tray = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		String token = GlobalVar.getOfficeToken();

		// the network goes: LtoolsService notes it, the next tick lets the hub go, and a notice sent meanwhile raises nothing
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo up = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络已断开!", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		SysMessageJobsTest.assign(server, "整理周报");
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, tray.getAllNotifications().size());

		// the network comes back; the next tick connects again (the hub hands out a new access token)
		shadowOf(cm).setActiveNetworkInfo(up);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(LtoolsService.NETSTATE_DISCONNECTED, LtoolsService.getNetworkState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		AppDriver.waitUntil("the hub to reconnect", () -> GlobalVar.getOfficeToken() != null && !GlobalVar.getOfficeToken().equals(token));

		SysMessageJobsTest.assign(server, "核对报价");
		AppDriver.waitUntil("the SYS notification", () -> tray.getAllNotifications().size() == 1);
		Notification n = tray.getAllNotifications().get(0);
		assertEquals("李娜 给您分配了任务: 核对报价", shadowOf(n).getContentText().toString());

		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(22, tap.getIntExtra("ACTION", 0));
		Robolectric.buildService(LtoolsService.class, tap).create().startCommand(0, 1);
		SysMessageListActivity list = DiscussionJobsTest.opened(SysMessageListActivity.class);
		ListView rows = list.findViewById(R.id.lv_message);
		AppDriver.waitUntil("both notices in the task list", () -> ChatJobsTest.rows(rows).contains("李娜 给您分配了任务: 整理周报")
				&& ChatJobsTest.rows(rows).contains("李娜 给您分配了任务: 核对报价"));
	}
}
