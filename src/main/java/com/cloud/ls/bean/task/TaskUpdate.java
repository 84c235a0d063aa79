/*
 * Public-field holder for editing a task. Executors and informers appear both as single strings
 * and as id lists, alongside sponsor, supervisor, dates and times. toString lists most fields but
 * leaves out CreateTime and ProjectId.
 */
package com.cloud.ls.bean.task;

import java.util.ArrayList;

public class TaskUpdate{
	 public String SponsorId;
	 public String SupervisionId;
	 public ArrayList<String> InformerIds;
	 public int IsSupervision;
	 public String Title;
	 public String EndDate;
	 public String StartDate;
	 public String Demands;
	 public String ID; 
	 /**
	  * A single string, while ExecutorIds holds the executor ids as a list; the same split applies
	  * to Informers and InformerIds.
	  */
	 public String Executors;
	 public String EndTime;
	 public String Informers;
	 public String StartTime;
	 public String Supervision;
	 public ArrayList<String> ExecutorIds;
	 public String Sponsor;
	 public String CreateTime;
	 //项目Id
	 public String ProjectId;
	 
	 
	@Override
	public String toString() {
		return "TaskUpdate [SponsorId=" + SponsorId + ", SupervisionId="
				+ SupervisionId + ", InformerIds=" + InformerIds
				+ ", IsSupervision=" + IsSupervision + ", Title=" + Title
				+ ", EndDate=" + EndDate + ", StartDate=" + StartDate
				+ ", Demands=" + Demands + ", ID=" + ID + ", Executors="
				+ Executors + ", EndTime=" + EndTime + ", Informers="
				+ Informers + ", StartTime=" + StartTime + ", Supervision="
				+ Supervision + ", ExecutorIds=" + ExecutorIds + ", Sponsor="
				+ Sponsor + "]";
	} 
}
