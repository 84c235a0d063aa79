/*
 * A serializable meeting record holding ids, times, people, notes and a status. Every time is kept
 * as a String, and Kind is a String holding the numeric type codes listed on it. MediaLen and
 * Status are ints. toString lists every instance field in declaration order as name=value pairs
 * inside "Meeting [ ]".
 */
package com.cloud.ls.bean;

import java.io.Serializable;

/**
 * 会议实体对象
 *
 */
public class Meeting implements Serializable {

	/**
	 * Version number checked when serialized meetings are read back; changing it makes older
	 * serialized data unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 会议标识ID
	 */
	public String ID;

	/**
	 * 会议的企业标识ID
	 */
	public String EntID;

	/**
	 * 会议主题
	 */
	public String Subject;

	/**
	 * 会议开始时间
	 */
	public String MeetingTime;

	/**
	 * 会议地址/发起会议的会议地址ID
	 */
	public String PlaceID;

	/**
	 * 发起会议的会议地址
	 */
	public String Place;

	/**
	 * 发起会议的部门ID
	 */
	public String DeptID;

	/**
	 * 会议项目ID
	 */
	public String ProjectID;

	/**
	 * 会议类型 0平时会议 1计划会 2专题会 3周会议 4月会议 5重大会议 6招生会议 7季会议
	 */
	public String Kind;

	/**
	 * 主持人ID
	 */
	public String ModeratorID;

	/**
	 * 发起人ID
	 */
	public String OperatorID;

	/**
	 * 发起人姓名
	 */
	public String Operator;

	/**
	 * 会议记录人ID
	 */
	public String RecID;

	/**
	 * 会议议题
	 */
	public String Topic;

	/**
	 * 会议记录
	 */
	public String MeetingNote;

	/**
	 * 开始时间
	 */
	public String ActualStartTime;

	/**
	 * 结束时间
	 */
	public String EndTime;

	/**
	 * 审核人ID
	 */
	public String AuditorID;

	/**
	 * 会议纪要
	 */
	public String Minutes;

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
	public int Status;

	/**
	 * 审核不通过原因
	 */
	public String FailureReason;

	/**
	 * Builds the text by string concatenation, so a null field prints as the word null, as in
	 * Meeting [ID=null, EntID=null, ...], and no exception is thrown.
	 */
	@Override
	public String toString() {
		return "Meeting [ID=" + ID + ", EntID=" + EntID + ", Subject="
				+ Subject + ", MeetingTime=" + MeetingTime + ", PlaceID="
				+ PlaceID + ", Place=" + Place + ", DeptID=" + DeptID
				+ ", ProjectID=" + ProjectID + ", Kind=" + Kind
				+ ", ModeratorID=" + ModeratorID + ", OperatorID="
				+ OperatorID + ", Operator=" + Operator + ", RecID=" + RecID
				+ ", Topic=" + Topic + ", MeetingNote=" + MeetingNote
				+ ", ActualStartTime=" + ActualStartTime + ", EndTime="
				+ EndTime + ", AuditorID=" + AuditorID + ", Minutes="
				+ Minutes + ", DemandsFileID=" + DemandsFileID
				+ ", MediaLen=" + MediaLen + ", Status=" + Status
				+ ", FailureReason=" + FailureReason + "]";
	}


}
