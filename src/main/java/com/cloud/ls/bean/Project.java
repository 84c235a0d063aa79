/*
 * Serializable project entry of three strings. Its toString prints all three, e.g. Project [ID=1,
 * PROJECT_ID=2, NAME=x].
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class Project implements Serializable {

	/**
	 * 项目列表对象
	 */
	private static final long serialVersionUID = 1L;
	public String ID;
	public String PROJECT_ID;
	public String NAME;
	
	@Override
	public String toString(){
		return "Project [ID="+ ID +", PROJECT_ID="+ PROJECT_ID +", NAME="+ NAME
				+"]";
	}
}
