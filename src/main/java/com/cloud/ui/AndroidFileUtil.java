package com.cloud.ui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * Intents to open local files in other apps.
 */
public class AndroidFileUtil {

	/**
	 * A VIEW intent for the file, typed by its extension (any type when unknown). Starting it
	 * throws when no app takes the type; the callers catch that.
	 */
	public static Intent openFile(String filePath) {
		File file = new File(filePath);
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
		return intent;
	}
}
