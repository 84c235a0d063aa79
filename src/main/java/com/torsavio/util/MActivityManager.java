/*
 * Holds one shared list of activities that add and remove themselves, so finish() can end every
 * activity still listed.
 */
package com.torsavio.util;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Activity管理器
 */
public class MActivityManager {

	public static MActivityManager activityManager;

	ArrayList<Activity> mActivities = new ArrayList<Activity>();

	private MActivityManager() {

	}

	/**
	 * Creates the single instance on first use and returns it on later calls.
	 */
	public static MActivityManager getInstant() {
		if (activityManager == null) {
			activityManager = new MActivityManager();
		}
		return activityManager;
	}

	public void addActivity(Activity activity) {
		mActivities.add(activity);
	}

	public void removeActivity(Activity activity) {
		mActivities.remove(activity);
	}

	public void finish() {
		for (Activity activity : mActivities) {
			activity.finish();
		}
	}

}
