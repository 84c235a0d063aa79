/*
 * Holds a customer's name and its two statuses, each status as an ID string paired with a name
 * string, behind accessors that only read or write one field.
 */
package com.cloud.ls.ui.newui.crm.bean;

import java.io.Serializable;

/**
 * 基本客户信息
 */
public class NewFollowBaseCus implements Serializable {

	private static final long serialVersionUID = -2683826725072550080L;
	/**{
	  	ID	记录ID
		StatusID	客户状态值
		StatusName	客户状态名称
		TelSellStatusID	电销状态值
		TelSellStatusName	电销状态名称
	   CustomerName客户名称
	}**/
	private String ID;
	/**
	 * Status IDs are Strings, not numbers, so comparing them needs equals rather than ==, and an
	 * unset one is null.
	 */
	private String StatusID;
	private String StatusName;
	private String TelSellStatusID;
	private String TelSellStatusName;
	/**
	 * Stays null until setCustomerName is called.
	 */
	private String CustomerName ;
	
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getStatusID() {
		return StatusID;
	}
	public void setStatusID(String statusID) {
		StatusID = statusID;
	}
	public String getStatusName() {
		return StatusName;
	}
	public void setStatusName(String statusName) {
		StatusName = statusName;
	}
	public String getTelSellStatusID() {
		return TelSellStatusID;
	}
	public void setTelSellStatusID(String telSellStatusID) {
		TelSellStatusID = telSellStatusID;
	}
	public String getTelSellStatusName() {
		return TelSellStatusName;
	}
	public void setTelSellStatusName(String telSellStatusName) {
		TelSellStatusName = telSellStatusName;
	}
	public String getCustomerName() {
		return CustomerName;
	}
	public void setCustomerName(String customerName) {
		CustomerName = customerName;
	}
	
}
