package com.torsavio.util;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class MAnimUtil {

	private static MAnimUtil animUtil;

	private MAnimUtil() {
	}

	/**
	 * The context is not needed by the animations made here.
	 */
	public static synchronized MAnimUtil getInstant(Context context) {
		if (animUtil == null) {
			animUtil = new MAnimUtil();
		}
		return animUtil;
	}

	/**
	 * A fade from alpha fromAlpha to toAlpha over duration ms, e.g. (0.3f, 1.0f, 200) fades a
	 * freshly loaded picture in.
	 */
	public Animation getAlphaAnim(float fromAlpha, float toAlpha, int duration) {
		AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
		animation.setDuration(duration);
		return animation;
	}
}
