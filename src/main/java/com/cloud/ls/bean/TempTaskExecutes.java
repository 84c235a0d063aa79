/*
 * Serializable execution record of a temporary task: actual finish, submit and set finish times, a
 * remark and a reason, all held as Strings.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class TempTaskExecutes implements Serializable {
	/**
	 * ACTUALFINISHTIME":"2015-12-07 17:09:00","SUBMITTIME":"2015-12-07
	 * 17:09:00","REMARK":"443","REASON","FINISHTIME":"
	 */
	/**
	 * 任务执行记录
	 */
	private static final long serialVersionUID = 1L;
	/** 实际完成时间 */
	public String ACTUALFINISHTIME;
	/** 提交时间 */
	public String SUBMITTIME;
	/** 工作描述 */
	public String REMARK;
	/** [异常任务原因 */
	public String REASON;
	/** 任务设置完成时间 */
	public String FINISHTIME;
}
