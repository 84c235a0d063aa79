/*
 * Plain holder of public String fields for one task execution entry; it has no logic, and dates
 * are kept as text.
 */
package com.cloud.ls.bean;

public class CuringTaskExecute {
	public String ID;
	public String NodeId;
	public String ExecDate;
	public String ExectutorID;
	public String Remark;
	public String BackExecutorIds;
	public String PrevExecutorIds;
	public String PrevFcRunRecIds;
	public String ActualFinishTime;
}
