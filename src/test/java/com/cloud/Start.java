package com.cloud;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.activity.Splash;
import com.cloud.ls.ui.activity.UserGuideActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host (Robolectric) as a user would, against the backend stand-in: the launcher,
 * then every screen it opens (first run: the guide; then the login form once the splash has closed).
 * Run with {@code mvn -B test -Dtest=Start}; not a test of its own (the name keeps it out of the test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	private final List<Activity> screens = new ArrayList<>();

	@Test
	public void start() throws Exception {
		AppDriver.imagesAsStreams();
		StubServer server = StubServer.start(0);
		try {
			WSUrl.getInstance().setWEBAPI_URL(server.baseUrl() + "API/"); // GetPara points the other bases there
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage("com.cloud");
			Activity shown = follow(launch);
			if (shown instanceof UserGuideActivity) {
				show(shown, "start-guide.png");
				// the user pages to the end of the guide and taps its start button
				ViewPager pager = (ViewPager) shown.findViewById(R.id.vp_guide);
				pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
				AppDriver.waitUntil("last guide page", () -> pager.findViewById(R.id.btn_start) != null);
				pager.findViewById(R.id.btn_start).performClick();
				shown = follow(null);
			}
			show(shown, "start.png");
		} finally {
			server.stop();
		}
	}

	/** Starts the given screen and every screen started after it; returns the one on top once the splash has gone. */
	private Activity follow(Intent intent) throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (Intent next = intent != null ? intent : app.getNextStartedActivity(); next != null;
				next = app.getNextStartedActivity()) {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			screens.add(Robolectric.buildActivity(cls, next).setup().get());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Splash.SPLASH_TIME + 500));
			screens.removeIf(Activity::isFinishing);
		}
		return screens.get(screens.size() - 1);
	}

	private static void show(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getName());
		printTexts(decor);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/screenshots/" + name);
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/** The texts (or hints) of the views the user can see: shown and at least partly on screen. */
	private static void printTexts(View view) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			if (text != null && text.length() > 0) {
				System.out.println("  text: " + text);
			} else if (hint != null && hint.length() > 0) {
				System.out.println("  hint: " + hint);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
