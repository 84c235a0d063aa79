/*
 * Builds a new Employee from the nested Info object of an Employees record, copying each field to
 * its differently named counterpart, such as Face to Avatar and DeptIdx to DeptID. Both em and
 * em.Info must be non-null.
 */
package com.cloud.ls.util;

import com.cloud.ls.bean.Employee;
import com.cloud.ls.bean.Employees;

/**
 * @ClassName: EmployeesToEmp
 */
public class EmployeesToEmp
{

    public static Employee employeesToEmp(Employees em)
    {
        Employee employee = new Employee();
        employee.Avatar = em.Info.Face;
        employee.DeptID = em.Info.DeptIdx;
        employee.DeptName = em.Info.Dept;
        employee.Email = em.Info.Email;
        employee.firstLetter = em.Info.FirstLetter;
        employee.ID = em.Info.ID;
        employee.MobilePhone = em.Info.MobilePhone;
        employee.IsSysFace = em.Info.IsSysFace;
        employee.KeyTargetShared = em.Info.KeyTargetShared;
        employee.Name = em.Info.Name;
        employee.isSelected = em.Info.IsSelecte;
        employee.Qq = em.Info.Qq;
        employee.PostTaskShared = em.Info.PostTaskShared;
        return employee;
    }
}
