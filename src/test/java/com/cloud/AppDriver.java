package com.cloud;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cloud.ls.config.WSUrl;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Test helper: runs the app against the backend stand-in, the way the start does. */
public final class AppDriver {

	private AppDriver() {
	}

	/** Starts the stand-in on a free loopback port and points the app's Web API setting at it. */
	public static StubServer startServer() throws Exception {
		StubServer server = StubServer.start(0);
		WSUrl.getInstance().setWEBAPI_URL(server.baseUrl() + "API/");
		return server;
	}

	/** Runs the main looper until the condition holds (network replies arrive on other threads). */
	public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + 20_000_000_000L;
		while (System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}
}
