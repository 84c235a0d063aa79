/*
 * Per-person tally row; percentage is stored as given and not derived from COUNT.
 */
package com.cloud.ls.bean;

public class SalesStockStatisticResult {

	public String EE_ID; // 人员ID
	public String NAME; // 人员名字
	public int COUNT;
	public float percentage;
}
