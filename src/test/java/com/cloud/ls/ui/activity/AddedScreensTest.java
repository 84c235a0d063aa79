package com.cloud.ls.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.cloud.AppDriver;
import com.cloud.R;
import com.cloud.cloudservice.YMServer;
import com.cloud.ls.util.SysUtil;
import com.cloud.ui.FilesFragment;
import com.cloud.ui.MainActivity;
import com.cloud.ui.SelectFileActivity;

import stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddedScreensTest {

	@Test
	public void splashWithTheExitFlagClosesEveryScreen() {
		final boolean[] quit = { false };
		Context app = RuntimeEnvironment.getApplication();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				quit[0] = true;
			}
		}, new IntentFilter("ltools.app.quit"));
		Intent intent = new Intent(app, Splash.class).putExtra("flag", SysUtil.EXIT_APPLICATION);
		Splash splash = Robolectric.buildActivity(Splash.class, intent).setup().get();
		assertTrue(splash.isFinishing());
		assertTrue(quit[0]);
	}

	@Test
	public void guideSetsTheFirstRunFlagAndOpensLogin() {
		UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
		ViewPager pages = (ViewPager) guide.findViewById(R.id.vp_guide);
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		ShadowLooper.idleMainLooper();
		pages.findViewById(R.id.btn_start).performClick();
		assertEquals(1, guide.getSharedPreferences("Application", Context.MODE_PRIVATE).getInt("IS_FIRST_TIME", 0));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void albumHandsTheLatestPhotosBackToThePhotoWall() {
		PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class).setup().get();
		ListView rows = (ListView) album.findViewById(R.id.lv_album);
		rows.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
		assertEquals(200, shadowOf(album).getResultIntent().getIntExtra("code", 0));
	}

	@Test
	public void curingFragmentsSeeTheirHostDestroyed() throws Exception {
		StubServer server = AppDriver.startServer();
		ActivityController<CuringTaskManageActivity> host = Robolectric.buildActivity(CuringTaskManageActivity.class).setup();
		assertFalse(host.get().hasDestroyed());
		host.destroy();
		assertTrue(host.get().hasDestroyed());
		server.stop();
	}

	@Test
	public void cloudDiskHandsAPickedFileToTheFilesPage() throws Exception {
		StubServer server = StubServer.start(0);
		YMServer.setHostURL(server.baseUrl());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent picked = new Intent().putExtra("result", "/nonexistent/file.txt");
		shadowOf(main).callOnActivityResult(FilesFragment.RQCODE_SELECT_UPLOAD_FILE, SelectFileActivity.RESULT_SELECTED, picked);
		// No disk is open yet, so FilesFragment refuses the upload.
		assertEquals("进入磁盘才能上传", ShadowToast.getTextOfLatestToast());
		server.stop();
	}
}
