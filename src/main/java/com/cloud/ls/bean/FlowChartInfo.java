/*
 * A serializable holder of a flow's title, name, status, extra remark and status time, all kept as
 * strings.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class FlowChartInfo implements Serializable 
{

	private static final long serialVersionUID = 1L;
	/**
	 * 流程标题
	 */
	public String TITLE;
	/**
	 * 流程名称
	 */
	public String NAME;
	/**
	 * 流程状态
	 */
	public String STATUS;
	/**
	 * 流程扩展字段
	 */
	public String DETAILREMARK;
	/**
	 * 流程状态时间
	 */
	public String STATUSTIME;
}
