package com.torsavio.util;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class MUtil {

	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * The folder for cached pictures, ending with a separator so a file name can be appended:
	 * the app's external cache folder when there is one, else its internal cache folder. Created
	 * when missing.
	 */
	public static String getCacheFolder(Context context) {
		File folder = context.getExternalCacheDir();
		if (folder == null) {
			folder = context.getCacheDir();
		}
		folder.mkdirs();
		return folder.getAbsolutePath() + File.separator;
	}
}
