/*
 * A serializable row for one meeting notice; F is an int participation flag and StatusValue an int
 * status.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

/**
 * 会议通知实体对象
 * 
 */
public class MeetingNotice implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 会议通知ID
	 */
	public String ID;

	/**
	 * 主题
	 */
	public String Subject;

	/**
	 * 发起时间
	 */
	public String Time;

	/**
	 * 会议通知发起人频道头像
	 */
	public String Face;

	/**
	 * 发起人
	 */
	public String Operator;

	/**
	 * 会议通知是否参与
	 */
	public int F;

	/**
	 * 状态
	 */
	public int StatusValue;

}
