/*
 * Serializable calendar task entry with ID, title T, task type, flag word F and creation time.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class CalendarTask implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String ID; /* 任务ID */

	public String T; /* 标题 */

	public int TaskType; /* 任务类型 */

	public int F; /* 标志位 */

	public String CreateTime;
}
