/*
 * Serializable department entry with an int code, an index and an Info object created at
 * construction.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class Depts implements Serializable{
	private static final long serialVersionUID = 1L;
	public int Code;
	public int Idx;
	public Info Info = new Info();
	}
