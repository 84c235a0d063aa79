/*
 * Stand-in for com.baidu.mapapi.SDKInitializer of the Baidu map SDK, which no registry serves.
 * There is no map engine to start; it keeps the application context, from which map icons made by
 * BitmapDescriptorFactory.fromResource are decoded.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context context;

	public static void initialize(Context context) {
		SDKInitializer.context = context.getApplicationContext();
	}

	/** The context given to initialize, or null before it. */
	public static Context getContext() {
		return context;
	}
}
