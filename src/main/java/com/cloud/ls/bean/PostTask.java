/*
 * Serializable holder for a task's TASK_ID and TASK_NAME strings.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class PostTask implements Serializable {

	/**
	 * 后置任务列表对象
	 */
	private static final long serialVersionUID = 1L;
	public String TASK_ID;
	public String TASK_NAME;
}
