package com.cloud.ls.bean;

import java.io.Serializable;

public class TempTask implements Serializable {

	/**
	 * 临时任务实体类
	 */
	private static final long serialVersionUID = 11525422L;
	public String id;// id
	public String operatorID;// 发起人id
	public String operator;// 发起人name
	public String sponsorId;// 责任人id
	public String supervisorId;// 督办人id
	public String name;// 标题
	public String projectID;// 项目id
	public String startTime;// 开始时间
	public String endTime;// 结束时间
	public int mediaLen = 0;// 视频秒数
	/**
	 * Values start at 1 here, unlike Task.state, which starts at 0. An unset field reads 0, which
	 * lies outside this range.
	 */
	public int Status;// 任务状态 //1未执行 //2执行中 //3完成待评估 //4已评估 //5异常
	public String demandsFileID;// 暂存任务描述的id
	public String demands;// 任务描述
	public int isSupervision;// 标识是否需要被督办过 1是0否
	/**
	 * Per its comment, 0 and 1 both mean not key work and only 2 marks key work.
	 */
	public int Weight;// 任务的权重。为1则不是关键工作，为0不是，为2则是重点工作
	public String CreateTime; //创建时间
	public int  IsDivide;//爬分状态：1进行中 2已暂停 3已完成
}
