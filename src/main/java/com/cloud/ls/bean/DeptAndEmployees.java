/*
 * Serializable directory snapshot with an update time, an employee count, and lists of
 * departments, employees and online types. Each list starts empty rather than null.
 */
package com.cloud.ls.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class DeptAndEmployees implements Serializable {

	private static final long serialVersionUID = 1L;
	public String UpdateTime;
	public int EmployeeNum;
	public ArrayList<Depts> Depts = new ArrayList<Depts>();
	public ArrayList<Employees> Employees = new ArrayList<Employees>();
	public ArrayList<OnlineTypes> OnlineTypes = new ArrayList<OnlineTypes>();
}
