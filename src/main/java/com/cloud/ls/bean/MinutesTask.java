/*
 * A serializable link between a meeting and a task by their ids, with IsRelation as an int flag.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

/**
 * 会议纪要任务实体对象
 *
 */
public class MinutesTask implements Serializable
{

	private static final long serialVersionUID = 1L;
	
	public String ID;
	/**
	 * 会议标识ID
	 */
	public String MeetingID;
	/**
	 * 任务标识ID
	 */
	public String TaskID;
	/**
	 * 是否关联
	 */
	public int IsRelation;
	
}
