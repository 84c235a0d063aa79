/*
 * A plain statistics row per person: an id, a name, an int count and a float percentage share.
 */
package com.cloud.ls.bean;

/**
 * 冻结统计结果
 *
 */
public class FrozenStatisticResult
{
	
	public String EE_ID;
	/**
	 * 冻结客户人
	 */
	public String NAME;
	/**
	 * 冻结客户数量
	 */
	public int COUNT;
	/**
	 * 冻结客户占百分比
	 */
	public float percentage;
}
