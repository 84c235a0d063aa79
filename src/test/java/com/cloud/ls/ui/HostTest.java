package com.cloud.ls.ui;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HostTest {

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
