/*
 * Keeps the signed-in user's credentials in static fields shared across the app and derives that
 * user's data folder on external storage.
 */
package com.cloud.bean;

import android.os.Environment;

public class CloudUser {
	public static String LOGIN_NAME;
	public static String LOGIN_PASSWORD;

	public static final String APP_DATA_ROOT_PATH = "YWCloud";
	public static final String SP_LOGINCONFIG = "ymcloud_login_config";

	public static boolean SHOW_FIND_FRAGMENT = false;
	
	public static String getUserDataDir()
	{
		// Login name "u1" gives <storage root>/YWCloud/u1.
		return new StringBuilder(Environment.getExternalStorageDirectory().toString() +"/" 
				+ CloudUser.APP_DATA_ROOT_PATH + "/" + CloudUser.LOGIN_NAME).toString();
	}
}
