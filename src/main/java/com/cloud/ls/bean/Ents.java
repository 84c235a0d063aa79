/*
 * Serializable enterprise entry whose validation flag is an int, unlike the boolean in Enterprise.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class Ents implements Serializable {
	private static final long serialVersionUID = 1L;
	public String ID;
	public String SG_ID;
	public String NAME;
	public int IS_NEED_VALIDATE;
}
