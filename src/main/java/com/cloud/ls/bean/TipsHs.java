package com.cloud.ls.bean;

import java.io.Serializable;

public class TipsHs implements Serializable {
	
	/**
	 * 提醒
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Interval is a String here but an int in Tips and TipsDetail.
	 */
	public int TipsDays;
	/**
	 * 结束时间
	 */
	public String AbortTime;
	/**
	 * 类型 -1无提醒 0当日提醒 1未来7天提醒 2未来15天提醒
	 */
	public int PeriodType;
	/**
	 * 结束时间循环时baseId的值,自定义时输入如：20151018,1
	 */
	public String PeriodValue;
	/**
	 * 间隔时间
	 */
	public String Interval;
}
