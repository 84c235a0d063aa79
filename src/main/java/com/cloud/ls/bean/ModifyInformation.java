/*
 * A plain set of profile fields for editing, with Gender as an int.
 */
package com.cloud.ls.bean;

/**
 * 修改信息
 *
 */
public class ModifyInformation
{
	public String ID;
	
	public int Gender;
	
	public String Name;
	
	public String Birthday;
	
	public String MobilePhone;
	
	public String Qq;
	
	public String Email;
	
}
