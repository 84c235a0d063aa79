/*
 * Serializable follow-up details: a contact, call and sales states, the next time as text and a
 * float sales chance value.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class CustomerFollowDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	public String FID;
	public String CONTACTS;
	public String TELSTAT;
	public float SALES_CHANCE_VALUE;
	public String NEXT_TIME;
	public String FOLLOW_WAY;
	public String SELLSTAT;
}
