/*
 * Keeps a node's work details in private fields behind getter and setter pairs. The fields keep
 * capitalised names while the accessors use normal bean naming. The fields match
 * NewCuringTaskDetail except that SuperName takes the place of ExecuteId, and the earlier nodes
 * reuse that class's inner prevNodeDetail type.
 */
package com.cloud.ls.bean;

import java.util.List;

public class NodeDetail {
	private String WorkContent;
	private String Remark;
	private String TaskDefines;
	private String SuperName;
	private String runNodeExecuteId;
	/**
	 * Stays 0 until setFilesCount is called.
	 */
	private int FilesCount;
	private List<NewCuringTaskDetail.prevNodeDetail> PrevNodes;

	public String getRunNodeExecuteId() {
		return runNodeExecuteId;
	}

	public void setRunNodeExecuteId(String runNodeExecuteId) {
		this.runNodeExecuteId = runNodeExecuteId;
	}

	public String getWorkContent() {
		return WorkContent;
	}

	public void setWorkContent(String workContent) {
		WorkContent = workContent;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	public String getTaskDefines() {
		return TaskDefines;
	}

	public void setTaskDefines(String taskDefines) {
		TaskDefines = taskDefines;
	}

	public String getSuperName() {
		return SuperName;
	}

	public void setSuperName(String superName) {
		SuperName = superName;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<NewCuringTaskDetail.prevNodeDetail> getPrevNodes() {
		return PrevNodes;
	}

	/**
	 * Stores the caller's list as is, so later changes to that list show through getPrevNodes.
	 */
	public void setPrevNodes(List<NewCuringTaskDetail.prevNodeDetail> prevNodes) {
		PrevNodes = prevNodes;
	}

	public int getFilesCount() {
		return FilesCount;
	}

	public void setFilesCount(int filesCount) {
		FilesCount = filesCount;
	}
}
