/*
 * A plain, non-serializable flow holder; STATUS is an int here but a String in FlowChartInfo.
 */
package com.cloud.ls.bean;

/**
 * 流程
 *
 */
public class FlowChart {

	public String FACE;
	/**
	 * 流程名称
	 */
	public String FLOWNAME;
	
	public String STARTOR;
	/**
	 * 流程标题
	 */
	public String TITLE;
	
	public String FLOWNAME_ID;
	
	public String MASTERID;
	/**
	 * 状态
	 */
	public int STATUS;
}
