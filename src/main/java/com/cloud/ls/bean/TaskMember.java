/*
 * Serializable member entry holding an ID, a NAME and a USERFACE string.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class TaskMember implements Serializable {

	/**
	 * 任务成员实体
	 */
	private static final long serialVersionUID = 1L;
	
	public String ID;
	public String NAME;
	public String USERFACE;
}
