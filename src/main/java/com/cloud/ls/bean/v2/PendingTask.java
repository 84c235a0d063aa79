/*
 * Serializable pending-task entry combining task identity, flow and node run ids, the previous
 * operators and a list of previous executors to choose from.
 */
package com.cloud.ls.bean.v2;

import java.io.Serializable;
import java.util.ArrayList;

public class PendingTask implements Serializable {

	private static final long serialVersionUID = 1L;

	// 任务实例ID，用于提交计划，或者提交成果时的参数，用于详情获取
	public String ExecuteId;
	// 任务ID
	public String TaskId;
	// 任务名称
	public String Title;
	// 任务描述
	public String Remark;
	public String FlowId;
	public String FlowName;
	/**
	 * The previous operators appear here as single strings and again item by item in
	 * prevExecutorList. Nothing in this class keeps the two in step.
	 */
	public String PrevOperatorIds;
	public String PrevOperators;
	public String PrevRunRecIds;
	public String NodeId;
	public String Name;
	//是否有图形
	public int IsNode;
	public String RunNodeId;
	public String RunRecId;
	public String RunFlowchartID;
	public String GTaskIds;
	//1=第一个节点
	public int IsFirstNode;
	//2 二级任务
	public int TaskType;
	// 执行者ID
	public String ExecutorId;
	//上一个节点
	public ArrayList<PrevExecutor> prevExecutorList;
	
}
