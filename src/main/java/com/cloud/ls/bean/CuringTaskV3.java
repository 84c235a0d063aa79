/*
 * Serializable holder of string IDs for an execution, an executor, a node, a task, a run node and
 * a run record, plus a name and a remark; it has no behavior.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class CuringTaskV3 implements Serializable {

	private static final long serialVersionUID = 1L;
	public String ExecuteId;

	public String ExecutorId;

	public String NodeId;

	public String TaskId;

	public String Name;

	public String Remark;

	public String RunNodeId;
	
	public String RunRecId;
}
