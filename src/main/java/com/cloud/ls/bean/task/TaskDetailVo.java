/*
 * Serializable view of a task for display: id, execution id, names, work content, remark, task
 * definitions, a TipsHs object, attachment count and the list of Exectue executor reports. Most
 * fields are private behind getters and setters. TaskName, IsSupervise and CommitDetail are public
 * fields that callers read and write directly.
 */
package com.cloud.ls.bean.task;

import com.cloud.ls.bean.CommitDetail;
import com.cloud.ls.bean.TipsHs;

import java.io.Serializable;
import java.util.List;

public class TaskDetailVo implements Serializable{

	private static final long serialVersionUID = 5013774992511310931L;
	
	private String ID;
	
	private String ExecuteId;
	//工作名称
	private String taskName;
	//小二级任务名称
	public String TaskName;
	
	//工作内容
	private String WorkContent;
	//备注
	private String Remark;
	//任务定义
	private String TaskDefines;
	
	/**
	 * The field has the same name as its type.
	 */
	private TipsHs TipsHs;
	//附件数量
	private int FilesCount;
	
	//执行者列表
	private List<Exectue> Exectues;
	//是否是考核任务，如果是的话则IsSupervise返回1
	public  int IsSupervise;
	/**
	 * Created with each instance, so the field starts non-null. Serializing this object also
	 * serializes this field, which requires CommitDetail to be Serializable.
	 */
	public CommitDetail CommitDetail=new CommitDetail();
	

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		this.ID = iD;
	}

	/**
	 * Reads the lowercase taskName field. The public TaskName field is separate, so the setter
	 * never changes it.
	 */
	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getExecuteId() {
		return ExecuteId;
	}

	public void setExecuteId(String executeId) {
		ExecuteId = executeId;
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

	public TipsHs getTipsHs() {
		return TipsHs;
	}

	public void setTipsHs(TipsHs tipsHs) {
		// The unqualified TipsHs here resolves to the field, because a variable in scope wins over
		// the type name in an expression.
		TipsHs = tipsHs;
	}

	public int getFilesCount() {
		return FilesCount;
	}

	public void setFilesCount(int filesCount) {
		FilesCount = filesCount;
	}

	public List<Exectue> getExectues() {
		return Exectues;
	}

	public void setExectues(List<Exectue> exectues) {
		// Keeps the caller's list reference rather than a copy.
		Exectues = exectues;
	}
}
