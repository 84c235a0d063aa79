/*
 * Serializable task entry: ID, TITLE, SUPERVISION, an int TASKTYPE and the EXECTORS string.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class StdTask implements Serializable {

	/**
	 * 标准任务列表对象
	 */
	private static final long serialVersionUID = 1L;
	public String ID;
	public String TITLE;
	public String SUPERVISION;
	public int TASKTYPE;
	public String EXECTORS;
}
