package com.cloud.ls.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cloud.ls.ui.activity.LoginActivity;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HostTest {

	@Test
	public void applicationAndLauncherComeFromTheManifest() {
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof LtoolsApplication);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.cloud");
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertTrue(login.getWindow().getDecorView().getRootView() != null);
	}

	@Test
	public void soundsPlayedByNumberArePinned() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		for (int id : new int[] { 2131034112, 2131034115 }) {
			InputStream in = app.getContentResolver().openInputStream(Uri.parse("android.resource://com.cloud/" + id));
			assertTrue(in.read() >= 0);
			in.close();
		}
	}
}
