/*
 * Serializable department record with a global id, a name and the enterprise id it belongs to.
 */
package com.cloud.ls.bean.v2;

import java.io.Serializable;

public class Dept implements Serializable{

	/**
	 * 部门,类似组织结构要求是有树形结构
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * 全局唯一ID
	 */
	public String ID;
	
	/**
	 * 部门名称
	 */
	public String Name; //Items_Name | []
	
	public String EntID; 
	

}
