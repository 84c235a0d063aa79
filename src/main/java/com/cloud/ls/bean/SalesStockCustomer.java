/*
 * Same fields as SalesStatusCustomer: ID, CN, ADDR and an int KIND.
 */
package com.cloud.ls.bean;

public class SalesStockCustomer {
	public String ID;
	public String CN; // 名称
	public String ADDR; // 地址
	public int KIND;
}
