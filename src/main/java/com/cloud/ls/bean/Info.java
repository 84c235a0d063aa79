/*
 * A serializable record used for both users and departments; Number_of_employee starts at 0 until
 * a value is assigned.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

/**
 * 用户与部门信息
 *
 */
public class Info implements Serializable {

	private static final long serialVersionUID = 1L;
	public int Idx;
	public int Index;
	public String EntID;
	public String PDeptIdx;
	public String Name;

	// 部门的人数
	public int Number_of_employee = 0;

}
