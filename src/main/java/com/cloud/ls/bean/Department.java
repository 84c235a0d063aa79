/*
 * Serializable department with its ID, its name and the list of its employees.
 */
package com.cloud.ls.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Department implements Serializable {

	private static final long serialVersionUID = 1L;
	public String ID;
	public String Name;
	public ArrayList<Employee> Employees;
}
