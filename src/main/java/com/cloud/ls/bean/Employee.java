/*
 * Serializable employee record with contact fields, sharing flags, online types and UI state such
 * as selection. It sorts by firstLetter and has two string forms: a debug string and a short
 * ID-and-name form.
 */
package com.cloud.ls.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Employee implements Comparable<Employee>, Serializable {

	private static final long serialVersionUID = 1123551L;
	public String DeptID;
	public String DeptName;
	public String Name;
	public String ID;
	public String Avatar;
	public String MobilePhone;
	public String Email;
	public String Qq;
	public boolean CalendarShared;
	public boolean KeyTargetShared;
	public boolean PostTaskShared;
	public ArrayList<String> OnlineType;
	public boolean isSelected;// 是否选中
	public String firstLetter;
	public boolean IsSysFace;

	public String telephone;

	@Override
	public String toString() {
		// Debug string listing the fields; IsSysFace is not included.
		return "Employee [ID=" + ID + ", Name=" + Name + ", DeptID=" + DeptID
				+ ", DeptName=" + DeptName + ", Avatar=" + Avatar
				+ ", MobilePhone=" + MobilePhone + ", Email=" + Email + ", Qq="
				+ Qq + ", OnlineType=" + OnlineType + ", CalendarShared="
				+ CalendarShared + ", KeyTargetShared=" + KeyTargetShared
				+ ", PostTaskShared=" + PostTaskShared + ", firstLetter="
				+ firstLetter + ", isSelected=" + isSelected + ", telephone="
				+ telephone + "]";
	}

	public String empToString() {
		StringBuffer em = new StringBuffer();
		// Values go in without quotes, so ID 7 and Name Tom give {"ID":7,"Name":Tom}; null fields
		// appear as the word null.
		String str = "{\"ID\":" + ID + ",\"Name\":" + Name + "}";
		em.append(str);
		return em.toString();
	}

	/**
	 * Compares firstLetter with String.compareTo, which is case-sensitive; it throws
	 * NullPointerException when firstLetter is null on either side.
	 */
	public int compareTo(Employee another) {
		return this.firstLetter.compareTo(another.firstLetter);
	}
}
