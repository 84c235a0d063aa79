package com.cloud.ls.bean;

import java.io.Serializable;

/**
 * RunRecStatus holds the numeric state and ShowRunRecStatus its display text. Nothing in this
 * class keeps the two in step.
 */
public class TaskExectors implements Serializable {

	/**
	 * 每日任务执行人
	 */
	private static final long serialVersionUID = 1L;
	
	public String RunRecID;
	/** 工作执行人的ID */
	public String EeID;
	/** 工作描述 */
	public String Remark;
	/** 完成时间 */
	public String ExecDate;
	/** 执行人姓名 */
	public String EmployeeName;
	/** 所属执行记录ID */
	public String TaskID;
	/** 执行状态 0未执行 1 处理中 2已执行 3已评估*/
	public int RunRecStatus;
	/** 用于显示执行状态 0未执行 1 处理中 2已执行 3已评估*/
	public String ShowRunRecStatus;
	/**相关工作ID*/
	public String GtasksID;
}
