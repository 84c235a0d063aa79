package com.cloud.ls.bean.v2;

/**
 * The status fields are plain ints; nothing here limits them to the listed codes.
 */
public class DayListContent {
	
	public String EXECDATE;//执行日期
	public String TW;//主要是对今天的计划做的总结，描述清晰对于明天的任务”今日完成工作“
	public String OQ;//”今天做了那些工作“
	public String FQ;//今日的收获
	public int RS;//当前的状态(0：提交、1：收回、2：监督者驳回、3：保存、4：监督者确认)
	public int SS;//状态标识，主要是监督者用到1：通过、 2：不通过 
	public String SUPERVISION_NAME;//监督者名称
	public String EXECTORNAME;//执行者名称  
	public String EVAL;//评价
	public String RESULT_SCORE; //结果评分
	public String EXECUTOR_ID;//执行者id
	public String FINISH_EVALUATION;//完成情况和评语（时间是分钟）描述
	/**
	 * An int, so it reads 0 when never set.
	 */
	public int SUPERVISE_STATUS_VALUE;
	   
}
