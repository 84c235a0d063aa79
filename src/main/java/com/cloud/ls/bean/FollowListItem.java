package com.cloud.ls.bean;

import java.io.Serializable;

/**
 * One follow-up row of an execution, parsed by Gson from the GetFollowListByExecuteId reply:
 * {"ID", "CUSTOMERNAME", "FOLLOWTIME", "FOLLOWCASE"}. Serializable so it can travel in an
 * Intent.
 */
public class FollowListItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String ID;
	private String CUSTOMERNAME;
	private String FOLLOWTIME;
	private String FOLLOWCASE;

	public String getID() {
		return ID;
	}

	public String getCUSTOMERNAME() {
		return CUSTOMERNAME;
	}

	public String getFOLLOWTIME() {
		return FOLLOWTIME;
	}

	public String getFOLLOWCASE() {
		return FOLLOWCASE;
	}
}
