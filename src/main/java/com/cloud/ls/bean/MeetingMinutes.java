/*
 * A serializable summary row for one meeting's minutes; times stay as strings, while StatusValue
 * and IsAuditor are ints.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

/**
 * 会议纪要对象
 * 
 */
public class MeetingMinutes implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 会议记录ID
	 */
	public String ID;

	/**
	 * 会议主题
	 */
	public String Subject;

	/**
	 * 会议纪要结束时间
	 */
	public String EndTime;

	/**
	 * 会议记录头像
	 */
	public String RecFace;

	/**
	 * 会议开始时间
	 */
	public String Time;

	/**
	 * 发起人
	 */
	public String Initiator;

	/**
	 * 状态值
	 */
	public int StatusValue;

	/**
	 * 是否是审核人
	 */
	public int IsAuditor;

	/**
	 * 审核记录ID
	 */
	public String RecID;

	/**
	 * A second face value, kept apart from RecFace.
	 */
	public String Face;

	/**
	 * 会议召开实际时间
	 */
	public String ActualStartTime;

}
