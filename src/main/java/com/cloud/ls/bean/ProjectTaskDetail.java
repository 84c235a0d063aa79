/*
 * Serializable task detail with string fields for names, people, and start and end times. It also
 * holds a list of WorkRec entries and a list of TaskTarget entries.
 */
package com.cloud.ls.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ProjectTaskDetail implements Serializable{

	/**
	 * 普通任务详情
	 */
	private static final long serialVersionUID = 1L;
	public String ID;
	public String Name;
	public String Supervision;
	public String ProjectName;
	public String StartTime;
	public String EndTime;
	public String Sponsor;
	public String Demands;
	public ArrayList<WorkRec> WorkRecList;
	public ArrayList<TaskTarget> TaskTargetList;

}
