package com.cloud.ls.bean;

/**
 * 
 * 类描述：员工当前状态
 * 
 */
public class EmployeeState {
	/**
	 * Unset fields stay null, and Code reads 0.
	 */
	public String Message; // 消息
	public int Code; // 错误码
	public String EmployeeID; // 该员工ID
	public String Name; // 姓名
}
