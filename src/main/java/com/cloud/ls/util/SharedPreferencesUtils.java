/*
 * Wraps SharedPreferences string storage. save and the Context form of getPreferences always use
 * the fixed private file "dayListEmpFile". The public getInstance opens any named file, and the
 * other getPreferences reads from a SharedPreferences the caller already holds. Both readers
 * return an empty string when the key is missing or the preferences object is null.
 */
package com.cloud.ls.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

	/**
	 * 
	 * @return SharedPreferences
	 */
	private static SharedPreferences getInstance(Context ctx) {
		return ctx.getSharedPreferences(
				"dayListEmpFile",Context.MODE_PRIVATE);
	}
	
	
	public static SharedPreferences getInstance(Context ctx,String keyName) {
		return ctx.getSharedPreferences(
				keyName,Context.MODE_PRIVATE);
	}


	/**
	 * 保存字符串数据
	 * 
	 * @param key
	 *            - 保存的关键字
	 * @param empStr
	 *            - 要保存的字符串
	 * @throws Exception
	 */
	public static void save(Context ctx,String key, String empStr) throws Exception {
		SharedPreferences sharedPreferences = getInstance(ctx);
		if (sharedPreferences != null) {
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putString(key, empStr);
			// commit writes before returning, so an immediate read sees the value.
			edit.commit();
		}
	}

	/**
	 * 获取保存的字符串数据
	 * 
	 * @param key
	 *            - 保存的关键字
	 * @return 保存的字符串，没有则返回空串
	 */
	public static String getPreferences(Context ctx,String key) {
		SharedPreferences sharedPreferences = getInstance(ctx);
		String empTemp = "";
		if (sharedPreferences != null) {

			empTemp =sharedPreferences
					.getString(key, "");
		}
		return empTemp;
	}
	
	
	/**
	 * 从指定的SharedPreferences中获取字符串数据
	 * 
	 * @param key
	 *            - 保存的关键字
	 * @return 保存的字符串，没有则返回空串
	 */
	public static String getPreferences(SharedPreferences sharedPreferences,String key) {
		String empTemp = "";
		if (sharedPreferences != null) {

			empTemp =sharedPreferences
					.getString(key, "");
		}
		return empTemp;
	}
}
