/*
 * Calendar task query result: string fields, selected date, result text, and its list of
 * CalendarTask entries.
 */
package com.cloud.ls.bean;

import java.util.ArrayList;

public class CalendarTaskResult {
	public String P;
	public String Q;
	public String SelDate;

	public String M;

	public ArrayList<CalendarTask> Task;

	public String F;
	public String T;
	public String TaskType;
	
	public String Res;
}
