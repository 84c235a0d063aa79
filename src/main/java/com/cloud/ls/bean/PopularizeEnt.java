/*
 * Serializable pair of string fields, ENT_ID and NAME, with a fixed serialVersionUID.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class PopularizeEnt  implements Serializable{

	private static final long serialVersionUID = 8101019238268200591L;
	public String ENT_ID;
	public String NAME;
}
