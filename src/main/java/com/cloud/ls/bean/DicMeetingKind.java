/*
 * Serializable dictionary entry for a meeting kind: ID, enterprise ID, kind name and remark.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class DicMeetingKind implements Serializable {

	private static final long serialVersionUID = 1L;

	public String ID;
	public String EntID;
	public String KindName;
	public String Remark;

}
