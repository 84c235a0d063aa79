package com.cloud.ls.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * Opens a downloaded file in another app.
 */
public class FilesOpen {

	/**
	 * Starts a VIEW intent for the file, typed by its extension (any type when unknown). False
	 * when the file is not there, no app takes the type, or the start fails; the callers then
	 * say that no app can open it.
	 */
	public static boolean open(Context context, String filePath) {
		if (filePath == null) {
			return false;
		}
		File file = new File(filePath);
		if (!file.isFile()) {
			return false;
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String ext = dot == -1 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		if (mimeType == null) {
			mimeType = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), mimeType);
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			return false;
		}
		try {
			context.startActivity(intent);
			return true;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return false;
		}
	}
}
