/*
 * Serializable task target: its own ID, the owning TaskID, a name, a target value and a completion
 * description, all Strings.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class TaskTarget  implements Serializable {

	/**
	 * 任务目标属性
	 */
	private static final long serialVersionUID = 1L;
	public String ID;
	/**  任务ID*/
	public String TaskID;
	/**  目标名称*/
	public String TargetName;
	/**  目标值*/
	public String TargetValue;
	/**  完成情况*/
	public String FinishDescription;
}
