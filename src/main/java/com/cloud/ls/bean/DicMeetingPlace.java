/*
 * Serializable dictionary entry for a meeting place: ID, enterprise ID, place and remark.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class DicMeetingPlace implements Serializable {

	private static final long serialVersionUID = 1L;

	public String ID;
	public String EntID;
	public String Place;
	public String Remark;

}
