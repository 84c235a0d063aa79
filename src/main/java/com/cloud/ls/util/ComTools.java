package com.cloud.ls.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A disk cache of downloaded pictures, one PNG file per URL in the "images" folder of the app's
 * cache directory; the file name is the MD5 of the URL.
 */
public class ComTools {

	public static boolean isFileExist(String url, Context context) {
		return getCacheFile(url, context).isFile();
	}

	/**
	 * The cached picture of url, or null when there is none or it cannot be decoded.
	 */
	public static Bitmap getBitmap2(String url, Context context) {
		File file = getCacheFile(url, context);
		if (!file.isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * Writes bitmap as the cached picture of url, replacing an older one. Failures only go to the
	 * log; the picture is then fetched again next time.
	 */
	public static void saveBitmap2(Bitmap bitmap, String url, Context context) {
		File file = getCacheFile(url, context);
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static File getCacheFile(String url, Context context) {
		return new File(new File(context.getCacheDir(), "images"), md5(url));
	}

	private static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
