/*
 * Serializable record of one task step, with string IDs for node, flow, execution, executor and
 * run. The plural-named Prev, Back and GTask fields are single strings. TaskType is the only int
 * field.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class SelectedTask implements Serializable {

	/**
	 * 未提交排序对象
	 */
	private static final long serialVersionUID = 1L;
	public String TaskName;
	public String NodeId;
	public String FlowId;
	public String ExecuteId;
	public String ExecutorId;
	public String PrevOperators;
	public String PrevOperatorIds;
	public String PrevRunRecIds;
	public String FlowName;
	public String Remark;
	public String Title;
	public int TaskType;
	public String TaskId;
	public String BackExecutorIds;
	public String GTaskIds;
	public String RunNodeId;
	public String RunRecId;
	public String ActualFinishTime;
	public String RunFlowchartID;
}
