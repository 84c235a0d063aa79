package com.cloud.ls.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Shrinks a photo before it is shown and sent: first to the screen size, then through JPEG at a
 * quality that the callers lower for larger files.
 */
public class ImageCompress {

	public static class CompressOptions {
		/** The picture file. */
		public String path;
		/** Largest width and height of the result in pixels; 0 keeps that side as it is. */
		public int maxWidth;
		public int maxHeight;
		/** JPEG quality, 0 to 100. */
		public int quality = 70;
	}

	/**
	 * Decodes options.path sub-sampled to about the maximum size, scales it down to fit inside
	 * maxWidth x maxHeight keeping its proportions, and, below quality 100, runs it through JPEG
	 * at options.quality. Null when the file cannot be decoded.
	 */
	public Bitmap compressFromUri(Context context, CompressOptions options) {
		BitmapFactory.Options decode = new BitmapFactory.Options();
		decode.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(options.path, decode);
		int width = decode.outWidth;
		int height = decode.outHeight;
		if (width <= 0 || height <= 0) {
			return null;
		}
		decode.inSampleSize = BitmapUtils.calculateInSampleSize(width, height, options.maxWidth, options.maxHeight);
		decode.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(options.path, decode);
		if (bitmap == null) {
			return null;
		}

		float scale = 1f;
		if (options.maxWidth > 0 && bitmap.getWidth() > options.maxWidth) {
			scale = Math.min(scale, (float) options.maxWidth / bitmap.getWidth());
		}
		if (options.maxHeight > 0 && bitmap.getHeight() > options.maxHeight) {
			scale = Math.min(scale, (float) options.maxHeight / bitmap.getHeight());
		}
		if (scale < 1f) {
			int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
			int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}

		if (options.quality < 100) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, options.quality, out);
			byte[] jpeg = out.toByteArray();
			Bitmap compressed = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
			if (compressed != null) {
				bitmap.recycle();
				bitmap = compressed;
			}
		}
		return bitmap;
	}
}
