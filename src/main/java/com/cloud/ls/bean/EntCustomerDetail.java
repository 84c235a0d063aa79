/*
 * Serializable enterprise customer detail made only of strings: address, names, IDs, sales and
 * call status IDs and texts, and a phone.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class EntCustomerDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	public String ID;
	public String ADDRESS;
	public String NAME;
	public String CUSTOMER_ID;
	public String SHORT_NAME;
	public String EE_ID;
	public String SELLID;
	public String TELID;
	public String SELLSTAT;
	public String TELSTAT;
	public String TEL;

}
