/*
 * Non-serializable flat project model with string IDs and dates and int Weight and Status. Unlike
 * ProjectDetail, it holds no nested lists.
 */
package com.cloud.ls.bean;

public class ProjectModel {
	public String ID;
	public String PID;
	public String Name;
	public String FullName;
	public String SupervisionID;
	public String ResponsibleID;
	public String Operator;
	public String OperatorID;
	public String Description;
	public String BeginDate;
	public String EndDate;
	public String ActualFinishTime;
	public String Target;
	public int Weight;
	public String AllowViewMainProject;
	public int Status;
	public String EntID;
}
