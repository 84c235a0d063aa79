/*
 * Builds SimpleDateFormat patterns and parses, formats and shifts dates and times. Static
 * constants hold four common patterns, while the instance getters assemble patterns from private
 * pieces and return a new SimpleDateFormat on each call. Static helpers turn strings into dates,
 * compare day strings, count the days in a month and move a date by days or months. The moves use
 * a lenient Calendar, which rolls overflowing fields into the next unit.
 */
package com.cloud.ls.util;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatHelper {

	public static final String YMD="yyyy-MM-dd";

	public static final String HM="HH:mm";

	public static final String YMDHM="yyyy-MM-dd HH:mm";

	public static final String YMDHMS="yyyy-MM-dd HH:mm:ss";

	/**
	 * The pattern pieces are instance fields, so the private builders and the public format
	 * getters need an object, unlike the static constants above.
	 */
	private final String YEAR = "yyyy";

	private final String MONTH = "-MM";

	private final String DAY = "-dd";

	private final String HOUR = "HH";

	private final String MINUTE = ":mm";

	private final String SECOND = ":ss";

	private String getYm() {
		return new StringBuilder().append(YEAR).append(MONTH).toString().trim();
	}

	private String getYmd() {
		return new StringBuilder().append(getYm()).append(DAY).toString().trim();
	}

	private String getMd(){
		return new StringBuilder().append(MONTH).append(DAY).toString().trim().replace("-","/");
	}

	private String getHm() {
		return new StringBuilder().append(HOUR).append(MINUTE).toString().trim();
	}

	private String getHms() {
		return new StringBuilder().append(getHm()).append(SECOND).toString().trim();
	}

	private String getYmdhm() {
		return new StringBuilder().append(getYmd()).append(" ").append(getHm()).toString().trim();
	}

	private String getComplet() {
		return new StringBuilder().append(getYmd()).append(" ").append(getHms()).toString().trim();
	}

	public SimpleDateFormat getYmdFormat() {
		return new SimpleDateFormat(getYmd());
	}

	public SimpleDateFormat getMdFormat(){
		return new SimpleDateFormat(getMd());
	}

	public SimpleDateFormat getHmFormat() {
		return new SimpleDateFormat(getHm());
	}

	public SimpleDateFormat getHmsFormat() {
		return new SimpleDateFormat(getHms());
	}

	public SimpleDateFormat getYmdhmFormat() {
		return new SimpleDateFormat(getYmdhm());
	}

	public SimpleDateFormat getCompletFormat() {
	return new SimpleDateFormat(getComplet());
}

	/**
	 * Parses time with yyyy-MM-dd HH:mm:ss, adds offset seconds and formats with the same pattern,
	 * so 23:59:59 plus one second becomes 00:00:00 of the next day. Text of another shape throws
	 * ParseException to the caller.
	 */
	private String getDateTime(String time,int offset) throws ParseException {
		SimpleDateFormat completFormat = getCompletFormat();
		Date date = completFormat.parse(time);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.SECOND, offset);
		date = calendar.getTime();
		return completFormat.format(date);
	}

	public String getMinDate(String time) throws ParseException {
		return getDateTime(time,-1);
	}

	public String getMaxDate(String time) throws ParseException {
		return getDateTime(time,1);
	}

	public static Date getCurrentDate() {
		return Calendar.getInstance().getTime();
	}

	public static String getCurrentDate(String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		return dateFormat.format(getCurrentDate());
	}

	/**
	 * Returns null instead of throwing when format cannot parse time, after printing the stack
	 * trace.
	 */
	public Date stringToDate(String time,SimpleDateFormat format) {

		Date date = null;
		try {
			date = format.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static Date stringToDate(String time,String format) {

		// Picks the pattern from the shape of time: a space means yyyy-MM-dd HH:mm, a colon
		// without a space means HH:mm (e.g. "09:30"), and anything else means yyyy-MM-dd.
		String[] dateArr = time.split(" ");
		String s = null;
		if(dateArr.length>1){
			s = DateFormatHelper.YMDHM;
		}else{
			String [] tiems = dateArr[0].split(":");
			if(tiems.length>1){
				s = DateFormatHelper.HM;
			}else{
				s = DateFormatHelper.YMD;
			}
		}
		Date date = null;
		SimpleDateFormat sdf = null;
		try {
			sdf = new SimpleDateFormat(s);
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	private String getQueryTime() {
		SimpleDateFormat completFormat = getCompletFormat();
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.YEAR, -1);
		Date date = calendar.getTime();
		return  completFormat.format(date).replace(" ","T");
	}

	/**
	 * 获得该年月的天数
	 * @return
	 */
	public static int GetLastDay(int year, int month) {
		Calendar time=Calendar.getInstance();
		time.set(Calendar.YEAR,year);
		//year年
		time.set(Calendar.DAY_OF_MONTH, 1);
		time.set(Calendar.MONTH,month - 1);
		//Calendar对象默认一月为0,month月
		return time.getActualMaximum(Calendar.DAY_OF_MONTH);//本月份的天数
	}

	/**
	 * 时间对象转为时间字符串
	 */
	public static String dateToString(Date date,String format)
	{
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(date);
	}

	/**
	 * 比较两个日期的大小,
	 * DATE1<DATE2，则返回-1
	 * DATE1=DATE2，则返回0
	 * DATE1>DATE2，则返回1
	 */
	public static int CompareDate(String DATE1, String DATE2) {
		// Only the leading yyyy-MM-dd is read, because parse ignores trailing text, so two times
		// on the same day compare equal. A parse failure prints the trace and returns 0, the same
		// as equal dates.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date dt1 = df.parse(DATE1);
			Date dt2 = df.parse(DATE2);
			if (dt1.getTime() > dt2.getTime()) {
				return 1;
			} else if (dt1.getTime() < dt2.getTime()) {
				return -1;
			} else {
				return 0;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return 0;
	}

	/**
	 * 获取以当前时间的n月后的时间
	 *
	 * @param d
	 * @param month
	 * @return
	 */
	public static Date getMonthBefore(Date d, int month) {
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		// Adds month to the Calendar month index. A day such as the 31st that lands in a shorter
		// month rolls into the following month, and a negative month moves back.
		now.set(Calendar.MONTH, now.get(Calendar.MONTH) + month);
		return now.getTime();
	}

	/**
	 * 获取以当前时间的n天后的时间
	 *
	 * @param d
	 * @param day
	 * @return
	 */
	public static Date getDayAfter(Date d, int day) {
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		// Adds day to the day of month, rolling across month and year ends; day 30 plus 5 in a
		// 31-day month gives day 4 of the next month.
		now.set(Calendar.DATE, now.get(Calendar.DATE) + day);
		return now.getTime();
	}


	/**
	 * 数字格式化
	 */
	public static DecimalFormat getDecimalFormat(String pattern){
		return new DecimalFormat(pattern);
	}
}
