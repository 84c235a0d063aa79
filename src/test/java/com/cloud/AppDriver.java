package com.cloud;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.cloud.R;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.service.LtoolsService;
import com.cloud.ls.ui.activity.CalendarActivity;
import com.cloud.ls.ui.activity.LoginActivity;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/** Test helper: runs the app against the backend stand-in, the way the start does. */
public final class AppDriver {

	private AppDriver() {
	}

	/**
	 * Starts the stand-in on a free loopback port and points the app's Web API setting at it. The
	 * other bases are pointed there too, as GetPara does, for screens that a test opens without a log-in.
	 */
	public static StubServer startServer() throws Exception {
		imagesAsStreams();
		CrashPrinter.install();
		StubServer server = StubServer.start(0);
		WSUrl url = WSUrl.getInstance();
		url.setWEBAPI_URL(server.baseUrl() + "API/");
		url.setWS_URL(server.baseUrl() + "Service/");
		url.setSIGNALR_RUrl(server.baseUrl() + "signalr/hubs");
		url.setWEBAPP_URL(server.baseUrl().substring(0, server.baseUrl().length() - 1));
		return server;
	}

	/**
	 * The app's crash reporter (Bugly, set up by LtoolsApplication) ends the test JVM with exit code 1 on a crash in
	 * any background thread, silently; this prints the thread and trace first, so the CI log shows what crashed.
	 */
	private static final class CrashPrinter implements Thread.UncaughtExceptionHandler {
		private final Thread.UncaughtExceptionHandler next;

		private CrashPrinter(Thread.UncaughtExceptionHandler next) {
			this.next = next;
		}

		static void install() {
			Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
			if (!(current instanceof CrashPrinter)) {
				Thread.setDefaultUncaughtExceptionHandler(new CrashPrinter(current));
			}
		}

		@Override
		public void uncaughtException(Thread t, Throwable e) {
			System.err.println("Uncaught in thread " + t.getName() + ":");
			e.printStackTrace();
			if (next != null) {
				next.uncaughtException(t, e);
			}
		}
	}

	/** Android's URLConnection.getContent() gives an image as a stream (WebImage casts it); the JVM an AWT source. */
	public static void imagesAsStreams() {
		try {
			URLConnection.setContentHandlerFactory(mime -> mime.startsWith("image/") ? new ContentHandler() {
				@Override
				public Object getContent(URLConnection c) throws IOException {
					return c.getInputStream();
				}
			} : null);
		} catch (Error alreadySet) {
			// once per JVM
		}
	}

	/**
	 * Runs the main looper until the condition holds (network replies arrive on other threads); up to 60 s, which a
	 * slow, busy machine may need.
	 */
	public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + 60_000_000_000L;
		while (System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Waits until the AsyncTasks queued so far (they run one after another) have answered, and runs their answers. */
	public static void waitForAsyncTasks(String what) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		waitUntil(what, () -> done.getCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger drawn 400 px down a list from its top, the pull that reloads it. */
	public static void pullDown(View list) {
		long now = SystemClock.uptimeMillis();
		for (int y = 10; y <= 410; y += 20) {
			list.onTouchEvent(MotionEvent.obtain(now, now, y == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 410, 0));
	}

	/** Logs a seeded user in through the real login form (guide already seen, as UserGuideActivity records it). */
	public static CalendarActivity login(String account, String password) throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("Application", Context.MODE_PRIVATE).edit()
				.putInt("IS_FIRST_TIME", 1).commit();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_discussion_name)).setText(account);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return home();
	}

	/** Waits for the login to hand ACTION 21 to LtoolsService, runs it and builds the home screen it starts. */
	public static CalendarActivity home() throws Exception {
		serve(21);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (Intent next = app.getNextStartedActivity(); next != null; next = app.getNextStartedActivity()) {
			if (CalendarActivity.class.getName().equals(next.getComponent().getClassName())) {
				return Robolectric.buildActivity(CalendarActivity.class, next).setup().get();
			}
		}
		fail("LtoolsService started no CalendarActivity");
		return null;
	}

	/** Waits until the app starts LtoolsService with this ACTION, then runs the service with that intent. */
	public static LtoolsService serve(int action) throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent[] found = new Intent[1];
		waitUntil("LtoolsService ACTION " + action, () -> {
			for (Intent next = app.getNextStartedService(); next != null && found[0] == null; next = app.getNextStartedService()) {
				if (next.getIntExtra("ACTION", 0) == action) {
					found[0] = next;
				}
			}
			return found[0] != null;
		});
		ServiceController<LtoolsService> service = Robolectric.buildService(LtoolsService.class, found[0]).create();
		// On a device (here on Wi-Fi) the sticky connectivity broadcast reaches the receiver as it registers; the host sends none.
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		return service.startCommand(0, 1).get();
	}

	/** Waits until the screen has started the given activity and returns the intent it used. */
	public static Intent started(Activity from, Class<?> screen) throws Exception {
		Intent[] hit = new Intent[1];
		waitUntil(screen.getSimpleName(), () -> {
			for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;) {
				if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
					hit[0] = i;
				}
			}
			return hit[0] != null;
		});
		return hit[0];
	}

	/** Builds the activity that the screen has started, from the intent it used. */
	public static <T extends Activity> T open(Activity from, Class<T> screen) throws Exception {
		return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
	}
}
