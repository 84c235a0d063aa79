/*
 * Stores COUNT and percentage side by side; nothing here computes one from the other.
 */
package com.cloud.ls.bean;

public class SalesStatusStatisticResult {
	public int CODE; // 目前状态对应的状态码
	public String NAME; // 目前状态对应的状态名字
	public int COUNT; // 该状态对应的客户数
	public float percentage; // 该状态对应的客户数占总数的比例
	public String SID;
}
