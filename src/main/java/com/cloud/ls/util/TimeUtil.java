/*
 * Parses and reformats date strings with three shared SimpleDateFormat instances: full "yyyy-MM-dd
 * HH:mm", date only, and hours with minutes. Parse failures are printed and turned into false or
 * an empty string rather than thrown.
 */
package com.cloud.ls.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 格式化时间的工具类
 */
public class TimeUtil {

	private static SimpleDateFormat mCompletFormat;
	private static SimpleDateFormat mYmdFormat;
	private static SimpleDateFormat mHmFormat;

	static {
		mCompletFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		mYmdFormat = new SimpleDateFormat("yyyy-MM-dd");
		mHmFormat = new SimpleDateFormat("HH:mm");
	}

	/**
	 * 比较两个字符串的时间的 年月日是否相等
	 */
	public static boolean isTheSameDay(String time1, String time2) {
		Date dt1 = null;
		Date dt2 = null;
		try {
			dt1 = mYmdFormat.parse(time1);
			dt2 = mYmdFormat.parse(time2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Only the leading yyyy-MM-dd is parsed, so "2015-09-24 08:00" and "2015-09-24 23:59"
		// compare equal; if either string fails to parse, the result is false.
		return dt1 != null && dt1.equals(dt2);

	}

	
	/**
	 * 获取年月日部分
	 */
	public static String getYmdPart(String time) {
		// Input must match mCompletFormat, else "" is returned. The time part is dropped.
		Date dt = null;
		try {
			dt = mCompletFormat.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (dt == null) {
			return "";
		}
		return mYmdFormat.format(dt);

	}
	/**
	 * 获取时分部分
	 */
	public static String getHmPart(String time) {
		Date dt = null;
		try {
			dt = mCompletFormat.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (dt == null) {
			return "";
		}
		// For "2015-09-24 08:05" this returns "08:05".
		return mHmFormat.format(dt);

	}
}
