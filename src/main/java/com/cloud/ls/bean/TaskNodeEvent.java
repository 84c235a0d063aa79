/*
 * Serializable record of one task node event: its date and description, both Strings.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class TaskNodeEvent  implements Serializable {

	/**
	 * 任务节点事件
	 */
	private static final long serialVersionUID = 1L;
	/** 节点事件日期 */
	public String NodeDate;
	/** 节点事件描述 */
	public String NodeDescription;
}
