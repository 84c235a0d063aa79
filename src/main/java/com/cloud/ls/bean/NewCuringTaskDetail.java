/*
 * A serializable task detail with work content, remark, executor ids, task definitions, a file
 * count and a list of earlier nodes.
 */
package com.cloud.ls.bean;

import java.io.Serializable;
import java.util.List;

public class NewCuringTaskDetail implements Serializable {

	private static final long serialVersionUID = -7564915557550738042L;

	public String WorkContent;
	public String Remark;
	public List<prevNodeDetail> PrevNodes;
	public String ExecuteId;
	public String runNodeExecuteId;
	public String TaskDefines;
	public int FilesCount;

	/**
	 * A non-static inner class, so each instance holds a reference to an enclosing
	 * NewCuringTaskDetail; NodeDetail reuses this type for its PrevNodes.
	 */
	public class prevNodeDetail implements Serializable {
		public String Index;
		public String Operator;
		public String ExecDate;
	}

}
