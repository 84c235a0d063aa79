/*
 * Daily report detail built from the v2 DayListContent type, with its task list and a file count.
 */
package com.cloud.ls.bean;

import java.util.ArrayList;

public class DayListDetail {
	public com.cloud.ls.bean.v2.DayListContent DayList;
	public ArrayList<DayListTask> TaskList;
	public int FilesCount;
}
