/*
 * Serializable employee entry with an int code, an index and an Info object created at
 * construction. The Info here is the v2 type, not the bean package Info.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class Employees implements Serializable{
	private static final long serialVersionUID = 1L;
	public int Code;
	public int Idx;
	public com.cloud.ls.bean.v2.Info Info = new com.cloud.ls.bean.v2.Info();
}
