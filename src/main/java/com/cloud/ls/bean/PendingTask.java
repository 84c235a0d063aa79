/*
 * A serializable pending task row; TaskType uses 0 for a single task and 1 for a task with several
 * nodes.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

/**
 * 待办任务
 *
 */
public class PendingTask implements Serializable {

	private static final long serialVersionUID = 1L;
	public String FlowName;
	public String TaskId;
	public String Name;
	public String FlowId;
	public String Title;
	/**
	 * 0单一任务，1多节点
	 */
	public int TaskType;
	public String NodeId;
	public String RunFlowchartID;
	public String Remark;
	public String RunNodeId;
	public String ExecuteId;
	public String ExecutorId;
	public String Status;
	/**
	 * An int flag, while Status next to it is a String.
	 */
	public int IsFinalNode;
	public String GTaskIds;
	public String PrevOperators;
	public String PrevOperatorIds;
	public String PrevRunRecIds;

}
