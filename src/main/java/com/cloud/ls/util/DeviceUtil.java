package com.cloud.ls.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * The push tag of this device. It is registered with JPush and sent with the heart-beat, the hub
 * connection and the log-out, so the server knows which device a user is on; at log-in the server
 * answers with the tag of the device already online, and the same tag means this device.
 */
public class DeviceUtil {

	private static final String PREFS_NAME = "Device";
	private static final String KEY_JPUSH_TAG = "JPushTag";

	/**
	 * The Android ID (hex, fits the 40-byte tag limit). Where the device has none, a random id
	 * made once and kept in the "Device" preferences. Never null.
	 */
	public String getJPushTag(Context context) {
		String tag = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (tag != null && !tag.isEmpty()) {
			return tag;
		}
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		tag = sp.getString(KEY_JPUSH_TAG, null);
		if (tag == null) {
			tag = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_JPUSH_TAG, tag).commit();
		}
		return tag;
	}
}
