/*
 * Public-field holder for a task's full detail: sponsor, supervisor, dates, demands, executor and
 * informer lists, work records and three untyped lists. toString builds a one-line dump of these
 * fields but leaves out ExecuteId and F.
 */
package com.cloud.ls.bean.task;

import com.cloud.ls.bean.WorkRec;

import java.util.ArrayList;

public class TaskDetail {
	
	public String SponsorId;
	public String SupervisionId;
	/**
	 * Kept as an int flag rather than a boolean; TaskUpdate carries a field of the same name.
	 */
	public int IsSupervision;
	public String Title;
	public String MeetingId;
	public int FilesCount;
	public String EndDate;
	public String StartDate;
	public String Demands;
	public ArrayList<String> Executors;
	public String QuestionId;
	public ArrayList<String> Informers;
	public String Supervision;
	public String ProjectId;
	public String Sponsor;
	public int Weight;
	public ArrayList<WorkRec> WorkRec;
	/**
	 * The element type is a wildcard, so readers can only treat the items as Object.
	 */
	public ArrayList<?> TaskPeripheral;
	public ArrayList<?> TaskTarget;
	public ArrayList<?> TaskNodeEvent;
	
	//成果ID
	public String ExecuteId;
	public int F;
	@Override
	public String toString() {
		// String concatenation turns each field through String.valueOf, so null fields print as
		// "null" and lists print through their own toString.
		return "TaskDetail [SponsorId=" + SponsorId + ", SupervisionId="
				+ SupervisionId + ", IsSupervision=" + IsSupervision
				+ ", Title=" + Title + ", MeetingId=" + MeetingId
				+ ", FilesCount=" + FilesCount + ", EndDate=" + EndDate
				+ ", StartDate=" + StartDate + ", Demands=" + Demands
				+ ", Executors=" + Executors + ", QuestionId=" + QuestionId
				+ ", Informers=" + Informers + ", Supervision=" + Supervision
				+ ", ProjectId=" + ProjectId + ", Sponsor=" + Sponsor
				+ ", Weight=" + Weight + ", WorkRec=" + WorkRec
				+ ", TaskPeripheral=" + TaskPeripheral + ", TaskTarget="
				+ TaskTarget + ", TaskNodeEvent=" + TaskNodeEvent + "]";
	}
	
	
}
