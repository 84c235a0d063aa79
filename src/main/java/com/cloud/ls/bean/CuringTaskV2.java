/*
 * Serializable holder of three String fields: a task ID, a task name and an execution date kept as
 * text.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class CuringTaskV2 implements Serializable {

	private static final long serialVersionUID = 1L;
	public String TASK_ID;
	public String TASK_NAME;
	public String EXEC_DATE;
}
