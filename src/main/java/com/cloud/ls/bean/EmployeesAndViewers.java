/*
 * Employees grouped by department, plus a list of viewer strings.
 */
package com.cloud.ls.bean;

import java.util.ArrayList;

public class EmployeesAndViewers {
	public ArrayList<Department> Employees;
	public ArrayList<String> Viewers;
}
