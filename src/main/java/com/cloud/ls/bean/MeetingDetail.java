/*
 * A serializable meeting detail that keeps ids next to display names, such as DeptID and Dept or
 * ModeratorID and Moderator, and holds attendees and two task lists. toString prints most of the
 * fields, but it leaves out AuditorID, InformerName, Auditor, FailureReason and TopicTasks.
 */
package com.cloud.ls.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 会议详细信息
 */
public class MeetingDetail implements Serializable {

	/**
	 * Version number checked when serialized instances are read back.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 会议标识ID
	 */
	public String ID;

	/**
	 * 会议主题
	 */
	public String Subject;

	/**
	 * 会议纪要
	 */
	public String Minutes;

	/**
	 * 发起会议的部门ID
	 */
	public String DeptID;

	/**
	 * 发起会议的部门
	 */
	public String Dept;

	/**
	 * 会议类型Id
	 */
	public String KindID;

	/**
	 * 会议类型
	 */
	public String Kind;

	/**
	 * 会议项目ID
	 */
	public String ProjectID;

	/**
	 * 会议项目
	 */
	public String Project;

	/**
	 * 会议开始时间
	 */
	public String Time;

	/**
	 * 开始时间
	 */
	public String ActualStartTime;

	/**
	 * 结束时间
	 */
	public String EndTime;

	/**
	 * 发起会议的会议地址ID
	 */
	public String PlaceID;

	/**
	 * 发起会议的会议地址
	 */
	public String Place;

	/**
	 * 会议主持人ID
	 */
	public String ModeratorID;

	/**
	 * 会议主持人
	 */
	public String Moderator;

	/**
	 * 会议发起人
	 */
	public String Operator;

	/**
	 * 会议记录人ID
	 */
	public String RecordorID;

	/**
	 * 审核人ID
	 */
	public String AuditorID;

	/**
	 * 会议记录
	 */
	public String MeetingNote;

	/**
	 * 会议记录人
	 */
	public String Recordor;

	/**
	 * 会议议题
	 */
	public String Topic;
	/**
	 * A single string, unlike the id and name pairs around it; it does not appear in toString.
	 */
	public String InformerName;

	/**
	 * 审核人
	 */
	public String Auditor;

	/**
	 * 会议资料ID
	 */
	public String DemandsFileID;

	/**
	 * 媒体长度
	 */
	public int MediaLen;

	/**
	 * 状态值
	 */
	public int StatusValue;

	/**
	 * 审核不通过原因
	 */
	public String FailureReason;

	/**
	 * 参会人员
	 */
	public ArrayList<Attendee> Attendees;

	/**
	 * 待办事项
	 */
	public ArrayList<MeetingTask> MinutesTasks;

	/**
	 * Uses the same element type as MinutesTasks but is held separately; it is not printed by
	 * toString.
	 */
	public ArrayList<MeetingTask> TopicTasks;

	/**
	 * The lists print through ArrayList.toString, which calls each element's toString; MeetingTask
	 * defines none, so its entries print in the default Object form.
	 */
	@Override
	public String toString() {
		// A null field or list prints as the word null instead of throwing.
		return "MeetingDetail [ID=" + ID + ", Subject=" + Subject
				+ ", Minutes=" + Minutes + ", DeptID=" + DeptID + ", Dept="
				+ Dept + ", KindID=" + KindID + ", Kind=" + Kind
				+ ", ProjectID=" + ProjectID + ", Project=" + Project
				+ ", Time=" + Time + ", ActualStartTime=" + ActualStartTime
				+ ", EndTime=" + EndTime + ", PlaceID=" + PlaceID + ", Place="
				+ Place + ", ModeratorID=" + ModeratorID + ", Moderator="
				+ Moderator + ", Operator=" + Operator + ", RecordorID="
				+ RecordorID + ", MeetingNote=" + MeetingNote + ", Recordor="
				+ Recordor + ", Topic=" + Topic + ", DemandsFileID="
				+ DemandsFileID + ", MediaLen=" + MediaLen + ", StatusValue="
				+ StatusValue + ", Attendees=" + Attendees + ", MinutesTasks="
				+ MinutesTasks + "]";
	}


}
