package com.cloud.ls.bean;

/**
 * Public fields only; STAT and T are 0 until assigned.
 */
public class CuringTask {
	
	public String ID; /* 任务唯一id */
	public String EXECID; /* 执行人id */
	public String NAME; /* 执行人姓名 */
	public String EXECDATE; /* 执行时间 */
	public String ACTUAL_FINISH_TIME; /* 实际完成时间 */
	public String R; /* 评价 */
	public int STAT; /* 状态 */
	public int T; /* 类型 */

}
