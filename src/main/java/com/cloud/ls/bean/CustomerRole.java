/*
 * Holds the names of two roles as Chinese string constants.
 */
package com.cloud.ls.bean;

public class CustomerRole {
	// 客户总管
	public static final String CUSTOMER_DATA_MANAGER = "客户总管";
	// 试用用户
	public static final String TRIAL_USER = "试用用户";
}
