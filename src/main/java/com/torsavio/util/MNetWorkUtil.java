package com.torsavio.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MNetWorkUtil {

	private static final int TIME_OUT = 15000;
	private static MNetWorkUtil netWorkUtil;

	private MNetWorkUtil() {
	}

	public static synchronized MNetWorkUtil getInstant() {
		if (netWorkUtil == null) {
			netWorkUtil = new MNetWorkUtil();
		}
		return netWorkUtil;
	}

	/**
	 * Downloads the picture at url into the file savePath (replacing it) and decodes it. Blocks;
	 * call it on a worker thread. Null when the download fails or the reply is not a picture; a
	 * partial file is then removed.
	 */
	public Bitmap downLoadImg(String url, String savePath) {
		File file = new File(savePath);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIME_OUT);
			connection.setReadTimeout(TIME_OUT);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			File parent = file.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		Bitmap bitmap = BitmapFactory.decodeFile(savePath);
		if (bitmap == null) {
			file.delete();
		}
		return bitmap;
	}
}
