/*
 * Serializable attendee record: identity, face, sign-in time, reminder type, read flag and meeting
 * ID.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class Attendee implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String EeID;
	public String Name;
	public String Face;  
	public String SigninTime;// 参会时间
    public int TipType;//催办类型
    public int IsRead;//是否已读
    public String MeetingID;//会议id

	public String ID;
	/**
	 * Starts at 1, so a new object counts as undecided.
	 */
	public int Attendance = 1;  //是否参加（1为未确定，2为参加，3为不参加）

}
