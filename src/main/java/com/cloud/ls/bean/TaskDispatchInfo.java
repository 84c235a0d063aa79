/*
 * Serializable holder pairing a task id and an execute id with a list of Department objects.
 */
package com.cloud.ls.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskDispatchInfo implements Serializable {

	/**
	 * 任务分配信息类
	 */
	private static final long serialVersionUID = 1L;
	
	public String TaskId;
	public String ExecuteId;
	public ArrayList<Department> DeptList;
}
