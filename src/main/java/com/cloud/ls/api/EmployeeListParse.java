/*
 * Flattens a list of departments into one employee list, keeping only the first employee found for
 * each distinct name. Each kept employee gets an uppercase pinyin firstLetter and the name of the
 * department where it was first found.
 */
package com.cloud.ls.api;

import com.cloud.ls.bean.Department;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.util.PinyinUtils;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 去重成员(可能有兼职的，多个部门有该成员)，并获得拼音
 */
public class EmployeeListParse {
	
	/**
	 * This set is static, so it is shared by every call and cleared at the start of each parse.
	 */
	private static HashSet<String> nameSet = new HashSet<String>();
	
	public static ArrayList<Employee> parse(ArrayList<Department> deptList) {		
		ArrayList<Employee> employeeList = new ArrayList<Employee>();
		
		nameSet.clear();
		for (Department dept : deptList) {
			if (dept.Employees != null) {
				for (Employee emp : dept.Employees) {
					String name = emp.Name;
					// Duplicates are matched by Name only. If the same name appears in department
					// A and then in B, the employee is kept once with DeptName A.
					if (!nameSet.contains(name)
							&& name != null
							&& !name.isEmpty()) {
						//获取拼音首字母
						emp.firstLetter = PinyinUtils.getPingYin(emp.Name).substring(0, 1).toUpperCase();
						emp.DeptName = dept.Name;
						employeeList.add(emp);
						nameSet.add(emp.Name);
					}
				}
			}
		}
		return employeeList;
	}
}
