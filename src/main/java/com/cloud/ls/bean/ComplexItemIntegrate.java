/*
 * Flattens a range of days into the row list for a task calendar view. Both integrate overloads
 * walk calendarList in order. For each day they emit a month header row on the 1st, then a day row
 * with the weekday name, then one row per task of that day. The two differ only in how tasks are
 * looked up and built.
 */
package com.cloud.ls.bean;

import com.cloud.R;
import com.cloud.ls.util.CalendarUtil;
import com.cloud.ls.util.DateFormatHelper;
import com.cloud.ls.util.NumberHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ComplexItemIntegrate {
	private static DateFormatHelper dateFormatHelper = new DateFormatHelper();

	/**
	 * Row kinds stored in ComplexItem.type: TYPE_1 is a month header, TYPE_2 a day row, TYPE_3 a
	 * task row.
	 */
	private static final int TYPE_1 = 0;
	private static final int TYPE_2 = 1;
	private static final int TYPE_3 = 2;
	
	private static DateFormat ymdFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Finds tasks with taskMap.get(c). A key matches only a Calendar equal to c, and Calendar
	 * equality compares the exact instant and calendar settings, not just the date.
	 */
	public static ArrayList<ComplexItem> integrate(HashMap<Calendar, ArrayList<Task>> taskMap, ArrayList<Calendar> calendarList) {
		ArrayList<ComplexItem> complexItems = new ArrayList<ComplexItem>();
		int d;
		for (Calendar c : calendarList) {
			if (c.get(Calendar.DAY_OF_MONTH) == 1) {
				StringBuilder stringBuffer = new StringBuilder();
				stringBuffer.append(c.get(Calendar.YEAR));
				stringBuffer.append("-");
				// Calendar.MONTH counts from 0 and the month is not padded, so MONTH 2 gives
				// header text ending in -3.
				stringBuffer.append(c.get(Calendar.MONTH) + 1);
				ComplexItem item = new ComplexItem(TYPE_1, stringBuffer.toString(), null, null, c);
				complexItems.add(item);
			}
			String weekString = null;
			d = c.get(Calendar.DAY_OF_WEEK);
			if (d == Calendar.SUNDAY) {
				weekString = "星期日";
			} else if (d == Calendar.MONDAY) {
				weekString = "星期一";
			} else if (d == Calendar.TUESDAY) {
				weekString = "星期二";
			} else if (d == Calendar.WEDNESDAY) {
				weekString = "星期三";
			} else if (d == Calendar.THURSDAY) {
				weekString = "星期四";
			} else if (d == Calendar.FRIDAY) {
				weekString = "星期五";
			} else if (d == Calendar.SATURDAY) {
				weekString = "星期六";
			}
			ComplexItem item = new ComplexItem(TYPE_2, NumberHelper.LeftPad_Tow_Zero(c.get(Calendar.DAY_OF_MONTH)), weekString, new CalendarUtil(c).toString(),
					c);
			// Saturday and Sunday day rows get the jia_left icon; other days keep resIcon1 at 0.
			if (d == Calendar.SUNDAY || d == Calendar.SATURDAY) {
				item.resIcon1 = R.drawable.jia_left;
			}
			complexItems.add(item);

			ArrayList<Task> taskList = taskMap.get(c);
			// A missing or empty list adds no task rows, leaving only the day row.
			if (taskList != null && taskList.size() > 0) {
				for (Task task : taskList) {
					item = new ComplexItem(TYPE_3, task.title, null, null, c);
					item.task = task;
					complexItems.add(item);
				}
			}
		}
		return complexItems;
	}
	
	/**
	 * Same row layout as the other overload, but tasks are keyed by the day formatted as
	 * yyyy-MM-dd, and each CalendarTask is turned into a new Task.
	 */
	public static ArrayList<ComplexItem> integrate(Map<String, CalendarTaskResult> taskMap, ArrayList<Calendar> calendarList) {
		ArrayList<ComplexItem> complexItems = new ArrayList<ComplexItem>();
		int d;
		for (Calendar c : calendarList) {
			if (c.get(Calendar.DAY_OF_MONTH) == 1) {
				StringBuilder stringBuffer = new StringBuilder();
				stringBuffer.append(c.get(Calendar.YEAR));
				stringBuffer.append("-");
				stringBuffer.append(c.get(Calendar.MONTH) + 1);
				ComplexItem item = new ComplexItem(TYPE_1, stringBuffer.toString(), null, null, c);
				complexItems.add(item);
			}
			String weekString = null;
			d = c.get(Calendar.DAY_OF_WEEK);
			if (d == Calendar.SUNDAY) {
				weekString = "星期日";
			} else if (d == Calendar.MONDAY) {
				weekString = "星期一";
			} else if (d == Calendar.TUESDAY) {
				weekString = "星期二";
			} else if (d == Calendar.WEDNESDAY) {
				weekString = "星期三";
			} else if (d == Calendar.THURSDAY) {
				weekString = "星期四";
			} else if (d == Calendar.FRIDAY) {
				weekString = "星期五";
			} else if (d == Calendar.SATURDAY) {
				weekString = "星期六";
			}
			ComplexItem item = new ComplexItem(TYPE_2, NumberHelper.LeftPad_Tow_Zero(c.get(Calendar.DAY_OF_MONTH)), weekString, new CalendarUtil(c).toString(),
					c);
			if (d == Calendar.SUNDAY || d == Calendar.SATURDAY) {
				item.resIcon1 = R.drawable.jia_left;
			}
			complexItems.add(item);

			String date = ymdFormat.format(c.getTime());
			
			CalendarTaskResult calendarTaskResult = taskMap.get(date);
			if (calendarTaskResult != null) {
				// Expects Task to be non-null whenever the date has an entry.
				for (CalendarTask calendarTask : calendarTaskResult.Task) {
					item = new ComplexItem(TYPE_3, calendarTask.T, null, null, c);
					
					Task task = new Task();
					// 由标志位得出任务状态
					if ((calendarTask.F & 0x10) > 0) {
						task.state = 0;
					} else if ((calendarTask.F & 0x20) > 0) {
						task.state = 1;
					} else if ((calendarTask.F & 0x40) > 0) {
						task.state = 2;
					}
					
					// Checked separately from the state bits, so F = 0x200020 gives state 1 and
					// type 4.
					if ((calendarTask.F & 0x200000) > 0) {
						task.type = 4;
					}
					
					task.id = calendarTask.ID;
					task.title = calendarTask.T;
					// Start and end are both set to the row's day string.
					task.startTime = date;
					task.endTime = date;
					
					item.task = task;
					item.calendarTask = calendarTask;
					complexItems.add(item);
				}
			}
		}
		return complexItems;
	}
}
