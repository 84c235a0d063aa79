package com.torsavio.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class MBitmapUtil {

	private static MBitmapUtil bitmapUtil;

	private MBitmapUtil() {
	}

	public static synchronized MBitmapUtil getIntant() {
		if (bitmapUtil == null) {
			bitmapUtil = new MBitmapUtil();
		}
		return bitmapUtil;
	}

	/**
	 * The picture stored at path, or null when there is no such file or it is not a picture.
	 */
	public Bitmap getBitmapFromPath(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}
}
