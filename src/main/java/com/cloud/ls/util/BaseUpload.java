package com.cloud.ls.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Files sent inside a SOAP call travel as Base64 text.
 */
public class BaseUpload {

	/**
	 * The whole file as one Base64 string without line breaks. The file is read into memory.
	 */
	public static String encodeBase64File(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
		}
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
