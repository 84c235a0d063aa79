/*
 * A plain serializable record of public fields with no methods; some values appear in two naming
 * styles, such as NODE_ID and NodeId.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class FirstNode implements Serializable {

	/**
	 * Version number checked when serialized instances are read back.
	 */
	private static final long serialVersionUID = 1L;
	public int TaskType;
	public String NODE_ID;
	public String TaskId;
	public String NodeId;
	public String RunFlowchartID;
	public String RunRecId;
	public String FlowId;
	public String FLOW_NAME;

	public String RunNodeId;
	public String ExecutorId;
	public String Remark;
	public String Title;
	public String TASK_NAME;
	public String Name;
	public String FlowName;
	public String ExecuteId;

}
