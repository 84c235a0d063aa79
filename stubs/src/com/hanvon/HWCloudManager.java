/*
 * Stand-in for com.hanvon.HWCloudManager of the Hanvon card recognition SDK, which no registry
 * serves. Recognition is a cloud service and there is none here, so cardLanguage answers as the
 * service does for a card on which it recognises nothing: code 0 and every field an empty list.
 * An image that cannot be read gives a non-zero code with the same empty fields.
 */
package com.hanvon;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.File;

public class HWCloudManager {

	private static final String FIELDS = "\"name\":[],\"title\":[],\"comp\":[],\"addr\":[],"
			+ "\"tel\":[],\"mobile\":[],\"email\":[]";

	public HWCloudManager(Context context, String apiKey) {
	}

	/** Recognises the business card in the image file picPath; language is e.g. "chns". */
	public String cardLanguage(String language, String picPath) {
		int code = 1;
		if (picPath != null && new File(picPath).isFile()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(picPath, options);
			code = options.outWidth > 0 && options.outHeight > 0 ? 0 : 1;
		}
		return "{\"code\":" + code + "," + FIELDS + "}";
	}
}
