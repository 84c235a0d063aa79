/*
 * Serializable follow-up record of a customer contact. Field pairs in two naming styles, such as
 * FOLLOW_WAY and FollowWay, are independent and can differ in type: FOLLOW_WAY is a String and
 * FollowWay is an int.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class CustomerFollow implements Serializable {
	private static final long serialVersionUID = -4916817972783293617L;
	public String ID;
	public String CONTACKS_ID;
	public String FOLLOW_WAY;
	public String FOLLOW_TIME;

	public int FOLLOW_WAY_VALUE;
	public String CONTACTS;
	public String BASE_CUSTOMER_ID;
	public String CUSTOMER_NAME;
	public String FollowCase;
	public String SelfEvaluation;
	public int FollowWay;
	public String FollowTime;
	public String ContacksID;
	public int BuildFollowor;
}
