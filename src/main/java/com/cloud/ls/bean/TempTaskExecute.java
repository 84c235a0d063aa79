package com.cloud.ls.bean;

public class TempTaskExecute {

	/**
	 * ID 完成工作评估编号 ExecutorID 执行人员编号 SupervisorID 督办人员编号 FinishEvaluation 完成工作描述
	 * ResultScore 完成工作分数，num：75
	 */

	public String ID;
	public String ExecutorID;
	public String SupervisorID;
	public String FinishEvaluation;
	/**
	 * A whole-number score, such as 75 from the comment above; it reads 0 when unset.
	 */
	public int ResultScore;
}
