/*
 * One row of the task calendar list: a type code, up to three texts, an optional icon resource,
 * the row's day, and for task rows the Task and CalendarTask it came from.
 */
package com.cloud.ls.bean;

import java.util.Calendar;

/**
 * 任务日历列表项
 */
public class ComplexItem {
	
	/**
	 * Leaves calendar null and the icon at 0.
	 */
	public ComplexItem(int type, String text1, String text2, String text3) {
		this.type = type;
		this.text1 = text1;
		this.text2 = text2;
		this.text3 = text3;
		this.resIcon1 = 0;
	}
	
	public ComplexItem(int type, String text1, String text2, String text3, int resIcon) {
		this.type = type;
		this.text1 = text1;
		this.text2 = text2;
		this.text3 = text3;
		this.resIcon1 = resIcon;
	}
	
	/**
	 * The only constructor that sets calendar; ComplexItemIntegrate uses it for every row it
	 * builds.
	 */
	public ComplexItem(int type, String text1, String text2, String text3, Calendar calendar) {
		this.type = type;
		this.text1 = text1;
		this.text2 = text2;
		this.text3 = text3;
		this.resIcon1 = 0;
		this.calendar = calendar;
	}
	
	public int type;
	public String text1;
	public String text2;
	public String text3;
	public Calendar calendar;
	
	public int resIcon1;
	
	/**
	 * No constructor sets these; they are filled in afterwards for task rows.
	 */
	public Task task;
	public CalendarTask calendarTask;
}
