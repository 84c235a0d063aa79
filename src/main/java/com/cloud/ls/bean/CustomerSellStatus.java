/*
 * Sales and call status of a customer, each given as an ID string and a status string.
 */
package com.cloud.ls.bean;

public class CustomerSellStatus {
	public String SELLID;
	public String TELID;
	public String SELLSTAT;
	public String TELSTAT;
}
