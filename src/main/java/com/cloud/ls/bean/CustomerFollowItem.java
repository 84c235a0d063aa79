/*
 * Serializable list entry for one follow-up, carrying contact, customer and follower names, the
 * follow text and time, two boolean flags and two int counts.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class CustomerFollowItem implements Serializable {

	private static final long serialVersionUID = 1L;
	public String ID;
	public String FID;
	public String CONTACKS_ID;
	public String CONTACTS;
	public boolean IS_ENTERPRISE;
	public boolean IS_EDITOR;
	public String FOLLOW_CASE;
	public String BASE_CUSTOMER_ID;
	public String FOLLOW_TIME;
	public int FOLLOW_COUNT;
	public String CUSTOMER_NAME;
	public String FOLLOWER_NAME;
	public int REC_COUNT;
}
