/*
 * Stand-in for com.hanvon.utils.BitmapUtil of the Hanvon card recognition SDK, which no registry
 * serves.
 */
package com.hanvon.utils;

import android.graphics.BitmapFactory;

public class BitmapUtil {

	/**
	 * The largest power of two by which the image measured in options (a bounds-only decode) can be
	 * scaled down while both sides stay at least reqWidth by reqHeight; 1 for a smaller image.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int width = options.outWidth;
		int height = options.outHeight;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
