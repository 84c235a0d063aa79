package com.torsavio.util;

import android.content.Context;
import android.util.Log;

/**
 * Catches an uncaught exception on any thread: logs it, finishes the activities that
 * MActivityManager knows, and hands it on to the handler that was installed before (the system's
 * or a crash reporter's), which ends the process.
 */
public class MExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "MExceptionHandler";
	private static MExceptionHandler exceptionHandler;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private MExceptionHandler() {
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * Installs the handler on the first call; later calls do nothing.
	 */
	public static synchronized MExceptionHandler getInstence(Context context) {
		if (exceptionHandler == null) {
			exceptionHandler = new MExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
		}
		return exceptionHandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "Uncaught exception in " + thread.getName(), ex);
		MActivityManager.getInstant().finish();
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
