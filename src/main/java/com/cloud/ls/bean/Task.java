package com.cloud.ls.bean;

import java.io.Serializable;

public class Task implements Serializable {

	/**
	 * 每日任务实体类
	 */
	private static final long serialVersionUID = 1L;
	public String id;
	public String recId;
	public int status; // 任务的当前状态，
	public String title;// 任务的标题
	public String startTime;// 任务开始时间
	public String endTime;// 任务结束时间
	/**
	 * Kept apart from status above; 4 marks an abnormal task. Both ints default to 0, which reads
	 * as not executed.
	 */
	public int state;// 任务的当前状态， 0未执行 1处理中 ,2已执行，3已评估，4异常
	public int userType; // 任务用户类型：1任务发起人 2任务待执行人(就是执行人) 3任务监管人
	public int type; // 任务流程 0未想好 1流程 2节点
	public int IsFromMeeting;// 任务是否为会议任务：1是会议任务、0 不是会议任务
	public boolean toLook;// 人员工作中分配过的任务被人做过被人查看标识：false没有被看过，true被看过
	public int IsFromProject;// 任务是否为项目任务:1是项目 0 不是

}
