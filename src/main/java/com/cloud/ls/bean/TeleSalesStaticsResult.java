/*
 * Serializable row of telesales statistics: a manager, a customer level, a count and a float
 * percentage.
 */
package com.cloud.ls.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TeleSalesStaticsResult implements Serializable {

	/**
	 * 电销统计对象
	 */
	private static final long serialVersionUID = 1L;

	public String MANAGERID;// 管理人员id
	public String MANAGER_NAME;// 管理人员名称
	public String STATUS;// 客户等级
	public String STATUSID;// 客户等级id
	public int COUNT;// 客户个数
	public float percentage;// 百分比
	/**
	 * Rows of this same type, so results can nest one level inside another; null until assigned.
	 */
	public ArrayList<TeleSalesStaticsResult> secondResult;
}
