/*
 * Serializable person record: EE_ID, NAME, FACE and an int GENDER.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class Supervision implements Serializable {

	/**
	 * 督查人对象
	 */
	private static final long serialVersionUID = 1L;
	public String EE_ID;
	public String NAME;
	public String FACE;
	public int GENDER;
}
