/*
 * Serializable remark on a daily report task, with its time string and an int state.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class DayListTaskRemark implements Serializable {
	private static final long serialVersionUID = 1L;
	public String REMARK;
	public String FTIME;
	public int ST;
}
