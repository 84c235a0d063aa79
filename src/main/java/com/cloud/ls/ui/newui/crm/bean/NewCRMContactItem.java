/*
 * Holds one contact for a list, mixing private fields behind accessors with public fields written
 * directly, and orders contacts by firstLetter through compareTo.
 */
package com.cloud.ls.ui.newui.crm.bean;

import java.io.Serializable;

/**
 * 联系人items
 */
public class NewCRMContactItem implements Serializable,Comparable<NewCRMContactItem>{
	
	private static final long serialVersionUID = -118294490337914866L;
	/**{
	  	ID	主键
	  	BID	客户表ID CONTACTS	联系人
	  	TEL	电话
	  	CREATE_TIME	创建时间
	  	}**/
	private String ID;
	private String BID;
	/**
	 * Public yet also behind getCUSTOMER_NAME and setCUSTOMER_NAME; both routes read and write the
	 * same field.
	 */
	public String CUSTOMER_NAME;
	private String CONTACTS;
	private String TEL;
	private String CREATE_TIME;
	private int FC;
	/**
	 * Public and without accessors; reads false until assigned.
	 */
	public boolean IS_ENTERPRISE;
	
	//点击标记
	public boolean isCheck=false;
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getBID() {
		return BID;
	}
	public void setBID(String bID) {
		BID = bID;
	}
	public String getCUSTOMER_NAME() {
		return CUSTOMER_NAME;
	}
	public void setCUSTOMER_NAME(String cUSTOMER_NAME) {
		CUSTOMER_NAME = cUSTOMER_NAME;
	}

	//标准排序
	public String firstLetter;

	public String getCONTACTS() {
		return CONTACTS;
	}
	public void setCONTACTS(String cONTACTS) {
		CONTACTS = cONTACTS;
	}
	public String getTEL() {
		return TEL;
	}
	public void setTEL(String tEL) {
		TEL = tEL;
	}
	public String getCREATE_TIME() {
		return CREATE_TIME;
	}
	public void setCREATE_TIME(String cREATE_TIME) {
		CREATE_TIME = cREATE_TIME;
	}

	private boolean C;
	public boolean isC() {
		return C;
	}
	public void setC(boolean c) {
		C = c;
	}
	public int getFC() {
		return FC;
	}
	public void setFC(int fC) {
		FC = fC;
	}
	@Override
	public int compareTo(NewCRMContactItem another) {
		return this.firstLetter.compareTo(another.firstLetter);
	}
}
