/*
 * Serializable set of a temporary task's editable fields, holding people as name Strings (Sponsor,
 * Supervision, Executors, Informers) alongside separate id fields or id lists, and start and end
 * each split into separate date and time Strings.
 */
package com.cloud.ls.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TempTaskDetailUpdate implements Serializable {
	/**
	 * 更新临时任务类
	 */
	private static final long serialVersionUID = 1L;
	public String ID;
	public String Title;
	public String Demands;
	public String StartDate;
	public String EndDate;
	public String StartTime;
	public String EndTime;
	public String Sponsor;
	public String Supervision;
	public String SponsorId;
	public String SupervisionId;
	public String Executors;
	public ArrayList<String> ExecutorIds;
	public String Informers;
	public ArrayList<String> InformerIds;
	public String PID;
	public String PN;
	public String MID;
	public String M;
	public int IsSupervision;

}
