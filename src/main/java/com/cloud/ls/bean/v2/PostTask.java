/*
 * Serializable set of task, executor, node and run ids; every field also exists in PendingTask.
 */
package com.cloud.ls.bean.v2;

import java.io.Serializable;

public class PostTask implements Serializable {

	private static final long serialVersionUID = 1L;

	public String TaskId;
	public String ExecutorId;
	public int TaskType;
	public String Name;
	public String NodeId;
	public int IsNode;
	public String RunNodeId;
	public String ExecuteId;
}
