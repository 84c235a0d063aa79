package com.cloud.ls.bean;

import java.io.Serializable;

public class NextNodeExecutor implements Serializable
{

	private static final long serialVersionUID = 1L;
	/**
	 * Same pair as NextExecutor, but the name field is Name.
	 */
	public String ID;
	public String Name;
}
