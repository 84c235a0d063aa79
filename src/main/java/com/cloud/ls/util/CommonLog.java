package com.cloud.ls.util;

import android.util.Log;

/**
 * android.util.Log with a fixed tag. d and i take any object (strings, JSON, numbers) and log its
 * String.valueOf. One shared instance lives in GlobalVar.logger.
 */
public class CommonLog {

	private String tag;

	public CommonLog(String tag) {
		this.tag = tag;
	}

	public void v(String str) {
		Log.v(tag, String.valueOf(str));
	}

	public void d(Object str) {
		Log.d(tag, String.valueOf(str));
	}

	public void i(Object str) {
		Log.i(tag, String.valueOf(str));
	}

	public void e(String str) {
		Log.e(tag, String.valueOf(str));
	}
}
