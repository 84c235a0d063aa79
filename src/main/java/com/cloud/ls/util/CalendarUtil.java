package com.cloud.ls.util;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The Chinese lunar date of a day, as the calendar cells show it under the day number: the day
 * ("初五", "十五", "廿三", "三十"), or on the first day of a lunar month the month ("正月", "闰四月",
 * "腊月"). The lunar date comes from android.icu.util.ChineseCalendar.
 */
public class CalendarUtil {

	private static final String[] MONTH_NAMES = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] DAY_TENS = { "初", "十", "廿", "三" };
	private static final String[] DAY_UNITS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	private int lunarMonth;
	private int lunarDay;
	private boolean leapMonth;

	/**
	 * Works out the lunar date of the calendar's year, month and day (its time of day and zone do
	 * not matter).
	 */
	public CalendarUtil(Calendar calendar) {
		GregorianCalendar day = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		day.clear();
		day.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		ChineseCalendar chinese = new ChineseCalendar(android.icu.util.TimeZone.getTimeZone("UTC"));
		chinese.setTimeInMillis(day.getTimeInMillis());
		lunarMonth = chinese.get(ChineseCalendar.MONTH) + 1;
		lunarDay = chinese.get(ChineseCalendar.DAY_OF_MONTH);
		leapMonth = chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
	}

	/**
	 * The day, or the month on its first day.
	 */
	@Override
	public String toString() {
		if (lunarDay == 1) {
			return (leapMonth ? "闰" : "") + MONTH_NAMES[lunarMonth - 1] + "月";
		}
		if (lunarDay == 10) {
			return "初十";
		}
		if (lunarDay == 20) {
			return "二十";
		}
		if (lunarDay == 30) {
			return "三十";
		}
		return DAY_TENS[lunarDay / 10] + DAY_UNITS[lunarDay % 10 - 1];
	}
}
