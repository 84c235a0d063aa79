package com.cloud.ls.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen metrics kept after initScreen, for code that has no Context at hand.
 */
public class ScreenUtils {

	private static float density = 1f;

	/**
	 * Reads the display metrics of activity's window. Call it before dp2px.
	 */
	public static void initScreen(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
	}

	/**
	 * dp to pixels with the density read by initScreen (1 before it).
	 */
	public static float dp2px(int dp) {
		return dp * density;
	}
}
