/*
 * Serializable pair of an ID and a NAME string, nothing more.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class AssignedExecutor implements Serializable {

	private static final long serialVersionUID = 3600015081918538593L;

	public String ID;
	public String NAME;

}
