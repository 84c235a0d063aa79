/*
 * Finds the Sunday-to-Saturday week around a given day. getCurrentWeek steps backward to Sunday
 * and forward to Saturday on copies of curCal and keys each date by its DAY_OF_WEEK number. It
 * then emits keys 1 through 7 in order. getStartDate only steps back to Sunday, and the caller's
 * Calendar is not changed.
 */
package com.cloud.ls.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class WeekUtils
{

	public static ArrayList<Date> getCurrentWeek(Calendar curCal)
	{

		Calendar calForward = Calendar.getInstance();
		Calendar calAfter = Calendar.getInstance();

		calForward.setTime(curCal.getTime());
		calAfter.setTime(curCal.getTime());

		HashMap<String, Date> dateMap = new HashMap<String, Date>();// 用于存放一周日期的数据
		dateMap.put(String.valueOf(calForward.get(Calendar.DAY_OF_WEEK)), calForward.getTime());

		while (calForward.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
		{

			calForward.add(Calendar.DAY_OF_MONTH, -1);
			dateMap.put(String.valueOf(calForward.get(Calendar.DAY_OF_WEEK)), calForward.getTime());
		}

		while (calAfter.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY)
		{

			calAfter.add(Calendar.DAY_OF_MONTH, 1);
			dateMap.put(String.valueOf(calAfter.get(Calendar.DAY_OF_WEEK)), calAfter.getTime());
		}

		ArrayList<Date> dateList = new ArrayList<Date>();

		// Keys "1" to "7" are Calendar.SUNDAY to SATURDAY, so the list starts on Sunday; a
		// Wednesday input gives the dates from three days before to three days after.
		dateList.add( dateMap.get("1"));
		dateList.add( dateMap.get("2"));
		dateList.add( dateMap.get("3"));
		dateList.add( dateMap.get("4"));
		dateList.add( dateMap.get("5"));
		dateList.add( dateMap.get("6"));
		dateList.add( dateMap.get("7"));

		return dateList;
	}
	
	public static  Calendar getStartDate(Calendar curCal){
		Calendar calForward = Calendar.getInstance();
		calForward.setTime(curCal.getTime());
		
		// 回退到本周的星期日
		while (calForward.get(Calendar.DAY_OF_WEEK)-1!= 0)
		{

			calForward.add(Calendar.DAY_OF_MONTH, -1);
		}
		return calForward;
	}

}
