package com.cloud.ls.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.cloud.AppDriver;
import com.cloud.R;
import com.cloud.ls.service.LtoolsService;
import com.cloud.ls.ui.activity.ChatJobsTest;
import com.cloud.ls.ui.activity.MessageBoxActivity;
import com.cloud.ls.ui.activity.SysMessageActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import cn.jpush.android.api.JPushInterface;
import stubserver.StubServer;

/** J58: a tapped push notification reaches JPushReceiver, which hands LtoolsService the screen to open. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	static final String ZHANGWEI = "e0000001-0000-4000-8000-000000000001";
	static final String LINA = "e0000002-0000-4000-8000-000000000002";

	private StubServer server;
	private final Context app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() throws Exception {
		ChatJobsTest.isolate();
		server = AppDriver.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Another user's device writes to the backend as the app does (Web API, JSON body). */
	public static void post(StubServer server, String method, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "API/" + method).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
	}

	/** What the system tray hands the app when a JPush notice is tapped. */
	private Intent opened(String extra) {
		return new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setClass(app, JPushReceiver.class)
				.putExtra(JPushInterface.EXTRA_EXTRA, extra);
	}

	/** Runs LtoolsService on the intent the receiver started it with and returns the screen it opens. */
	private Intent serviceOpens(Intent service) {
		Robolectric.buildService(LtoolsService.class, service).create().startCommand(0, 1);
		return shadowApp.getNextStartedActivity();
	}

	@Test
	public void tappingAChatPushOpensTheMessageBoxWithTheNewConversation() throws Exception {
		post(server, "AddDialogue", "{\"senderId\":\"" + LINA + "\",\"receiverId\":\"" + ZHANGWEI + "\",\"recId\":\"" + ZHANGWEI
				+ "\",\"businessType\":13,\"msgKind\":0,\"message\":\"明天见\"}");
		AppDriver.login("zhangwei", "pass1234");
		while (shadowApp.getNextStartedService() != null || shadowApp.getNextStartedActivity() != null) {
			// what home started on its own
		}
		app.sendBroadcast(opened("{\"type\":\"chat\"}"));
		AppDriver.waitUntil("the receiver", () -> shadowApp.peekNextStartedService() != null);
		Intent service = shadowApp.getNextStartedService();
		assertEquals(17, service.getIntExtra("ACTION", 0));
		Intent open = serviceOpens(service);
		assertEquals(MessageBoxActivity.class.getName(), open.getComponent().getClassName());
		MessageBoxActivity box = Robolectric.buildActivity(MessageBoxActivity.class, open).setup().get();
		ListView list = box.findViewById(R.id.lv_message);
		AppDriver.waitUntil("the conversation with lina", () -> ChatJobsTest.rows(list).contains("李娜:明天见"));
		assertTrue(ChatJobsTest.rows(list).contains("李娜"));
	}

	@Test
	public void sysPushOpensSystemMessagesAndOtherNoticesOpenNothing() throws Exception {
		app.sendBroadcast(opened("{\"type\":\"SYS\"}"));
		app.sendBroadcast(opened("{\"type\":\"ad\"}"));
		app.sendBroadcast(opened("not json"));
		AppDriver.waitUntil("the receiver", () -> shadowApp.peekNextStartedService() != null);
		Intent sys = shadowApp.getNextStartedService();
		assertEquals(18, sys.getIntExtra("ACTION", 0));
		assertEquals(SysMessageActivity.class.getName(), serviceOpens(sys).getComponent().getClassName());
		// an unknown type starts the service without an ACTION, which opens no screen
		Intent other = shadowApp.getNextStartedService();
		assertEquals(0, other.getIntExtra("ACTION", 0));
		assertNull(serviceOpens(other));
		// extras that are not JSON start nothing
		assertNull(shadowApp.getNextStartedService());
	}
}
