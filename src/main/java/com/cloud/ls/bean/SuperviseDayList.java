/*
 * Serializable day entry per executor: ID, executor ID and name, an EXEC_DATE string, and int
 * STATUS and COUNT.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class SuperviseDayList implements Serializable {

	/**
	 * 督查日程列表对象
	 */
	private static final long serialVersionUID = 1L;
	public String ID;
	public String EXECUTORID;
	public String EXEC_DATE;
	public String EXECUTOR_NAME;
	public int STATUS;
	public int COUNT;
}
