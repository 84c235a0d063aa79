/*
 * Daily report bundle: the DayList, a Super entry, its task executions, and lists of informer IDs
 * and informer names.
 */
package com.cloud.ls.bean;

import java.util.ArrayList;

public class DayListContent {
	public DayList DayList;
	public Super Super;
	public ArrayList<TaskExecute> TaskExecute;
	public ArrayList<String> InformerIDs;
	public ArrayList<String> InformerNames;
}
