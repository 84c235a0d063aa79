/*
 * Carries one customer follow-up entry as private fields, each with a getter and setter that only
 * read or write it. Times are kept as Strings with no parsing, so their format is whatever the
 * caller supplies, and nothing here checks that NextFollowTime comes after FollowTime.
 */
package com.cloud.ls.ui.newui.crm.bean;

import java.io.Serializable;

/**
 * 客户跟进
 */
public class NewCustomerFollow implements Serializable{
	
	private static final long serialVersionUID = 3038407150476791095L;

	/**{
	 ID	跟进id
	 ContacksID	联系人ID
	 FollowWay	跟进方式
	 FollowWayValue	跟进方式值
	 FollowTime	跟进时间
	 FollowCase	跟进情况
	 NextFollowTime	下次跟进时间
	 SalesChanceValue	成交可能性
	 Follower	跟进人
	 ContactsName	联系人名称
	 }***/
	
	private String ID;
	private String ContacksID;
	
	/**
	 * Numeric way code kept next to the FollowWay name; the two are set separately and never
	 * checked against each other.
	 */
	private int FollowWayValue;
	
	private String FollowWay;
	
	private String FollowTime;
	
	private String  FollowCase;
	
	private String NextFollowTime;

	/**
	 * A double that reads 0.0 until set, while CustomerFollowView keeps the same kind of value as
	 * a String.
	 */
	private double SalesChanceValue;
	
	private String Follower;
	
	private String ContactsName;
	
	/**
	 * Not in the list above; an int that reads 0 until setBuildFollowor is called.
	 */
	private int BuildFollowor;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getContacksID() {
		return ContacksID;
	}

	public void setContacksID(String contacksID) {
		ContacksID = contacksID;
	}

	public int getFollowWayValue() {
		return FollowWayValue;
	}

	public void setFollowWayValue(int followWayValue) {
		FollowWayValue = followWayValue;
	}

	public String getFollowWay() {
		return FollowWay;
	}

	public void setFollowWay(String followWay) {
		FollowWay = followWay;
	}

	public String getFollowTime() {
		return FollowTime;
	}

	public void setFollowTime(String followTime) {
		FollowTime = followTime;
	}

	public String getFollowCase() {
		return FollowCase;
	}

	public void setFollowCase(String followCase) {
		FollowCase = followCase;
	}

	public String getNextFollowTime() {
		return NextFollowTime;
	}

	public void setNextFollowTime(String nextFollowTime) {
		NextFollowTime = nextFollowTime;
	}

	public double getSalesChanceValue() {
		return SalesChanceValue;
	}

	public void setSalesChanceValue(double salesChanceValue) {
		SalesChanceValue = salesChanceValue;
	}

	public String getFollower() {
		return Follower;
	}

	public void setFollower(String follower) {
		Follower = follower;
	}

	public String getContactsName() {
		return ContactsName;
	}

	public void setContactsName(String contactsName) {
		ContactsName = contactsName;
	}

	public int getBuildFollowor() {
		return BuildFollowor;
	}

	public void setBuildFollowor(int buildFollowor) {
		BuildFollowor = buildFollowor;
	}
}
