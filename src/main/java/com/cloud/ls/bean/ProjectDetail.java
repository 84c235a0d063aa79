/*
 * Carries one project's full record as public fields. Names, IDs and dates are strings, and
 * Progress, Weight and StatusValue are ints beside the Status string. Two nested lists hold
 * ProjectInformer and MeetingMinutes entries.
 */
package com.cloud.ls.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ProjectDetail implements Serializable {

	/**
	 * 项目详细信息对象
	 */
	private static final long serialVersionUID = 1L;
	public String ID;
	public String PID;
	public String Name;
	public String PName;
	public String Supervision;
	public String Responsible;
	public String Informers;
	public String InformerIds;
	public String Target;
	public int Progress;
	public int Weight;
	public String AllowViewMainProject;
	public int StatusValue;
	public String Status;
	public String OperatorID;
	public String SupervisionID;
	public String ResponsibleID;
	public String Operator;
	public String CreateTime;
	public String BeginDate;
	public String EndDate;
	public String Description;
	public ArrayList<ProjectInformer> InformerList;
	public ArrayList<MeetingMinutes> MeetingList;
}
