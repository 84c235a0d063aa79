/*
 * Serializable daily report record: scores and status as ints, report texts, executor and
 * supervision IDs, and the execution date as a string.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class DayList implements Serializable {
	private static final long serialVersionUID = 1L;
	public String ID;
	public int ResultScore;
	public int SelfScore;
	public String SupervisionID;
	public String ExecutorID;
	public String SupervisionName;
	public String ExecDate;
	public int Status;
	public String FinishEvaluation;
	public String OpenQuestion;
	public String TomorrowWork;
	public String FoundQuestion;
}
