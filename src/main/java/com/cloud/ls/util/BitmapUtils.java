package com.cloud.ls.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.File;

/**
 * Decodes pictures no larger than they will be shown, to save memory.
 */
public class BitmapUtils {

	/**
	 * Decodes path, sub-sampled by the largest power of two that keeps both sides at least
	 * reqWidth x reqHeight. Throws for a missing file; null when the file is not a picture.
	 */
	public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) throws IOException {
		if (!new File(path).isFile()) {
			throw new FileNotFoundException(path);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Decodes the file at path with options, closing the stream it opens. Throws for a missing file. */
	public static Bitmap decodeFile(String path, BitmapFactory.Options options) throws FileNotFoundException {
		FileInputStream in = new FileInputStream(path);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		while ((width / (inSampleSize * 2)) >= reqWidth && (height / (inSampleSize * 2)) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
