/*
 * Serializable detail of one temporary task, mostly under abbreviated field names that the Javadoc
 * above each field spells out. Besides scalar fields it nests a list of TempTaskExecutor
 * executors, a list of WorkRec records and a list of ChatMessage messages, while targets and node
 * events appear only as long counts rather than as items. It has no logic beyond toString.
 */
package com.cloud.ls.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TempTaskDetail implements Serializable {
	/**
	 * 会议任务详情
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Title
	 */
	public String T;
	// ****是否未顾打分false不是true是
	public int IS;
	/**
	 * Sponsor 任务责任人
	 */
	public String SP;
	/**
	 * Supervision 任务监管人
	 */
	public String SU;
	/**
	 * ProjectID 项目id
	 */
	public String PID;
	/**
	 * ProjectName 项目name
	 */
	public String PN;
	/**
	 * MeetingId
	 */
	public String MID;
	/**
	 * MeetingTitle
	 */
	public String M;
	/**
	 * Demand
	 */
	public String DEMAND;
	/**
	 * Executors 任务执行人
	 */
	public ArrayList<TempTaskExecutor> Executors;
	/**
	 * FlowChartID
	 */
	public String FID;
	/**
	 * 任务状态
	 **/
	public int State;
	/**
	 * StartTime
	 */
	public String ST;
	/**
	 * EndTime
	 */
	public String ET;
	/**
	 * CreateTime
	 */
	public String CT;
	/**
	 * 用于标识任务是否为流程任务，0不是非0是
	 */
	public int F;

	public String FLEN;
	/**
	 * png的颜色值
	 */
	public int FIELS;
	public String Dispatch;
	/**
	 * 工作记录List
	 */
	public ArrayList<WorkRec> WorkRec;
	/**
	 * 目标记录数
	 */
	public long TaskTargetCount;
	/**
	 * 节点事件数
	 */
	public long TaskNodeEventCount;
	/**
	 * 消息List
	 */
	public ArrayList<ChatMessage> Message;
	/**
	 * 告事人信息
	 */
	public String Informers;
	/**
	 * CalPoint
	 */
	public String CalPoint;

	/**
	 * Concatenates all twenty-five fields; a null list prints as null, and a non-null ArrayList
	 * prints each element through its own toString, so executors show field by field via
	 * TempTaskExecutor.toString.
	 */
	@Override
	public String toString() {
		return "TempTaskDetail [T=" + T + ", SP=" + SP + ", SU=" + SU + ", PID=" + PID + ", PN="
				+ PN + ", MID=" + MID + ", M=" + M + ", DEMAND=" + DEMAND + ", IS=" + IS
				+ ", Executors=" + Executors + ", ST=" + ST + ", ET=" + ET + ", CT=" + CT
				+ ", FID=" + FID + ", FLEN=" + FLEN + ", FIELS=" + FIELS + ", Dispatch="
				+ Dispatch + ", WorkRec=" + WorkRec + ", TaskTargetCount=" + TaskTargetCount
				+ ", TaskNodeEventCount=" + TaskNodeEventCount + ", Message=" + Message
				+ ", Informers=" + Informers + ", CalPoint=" + CalPoint + ", F=" + F + ", State="
				+ State + "]";
	}

}
