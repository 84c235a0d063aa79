/*
 * A serializable container that returns notice rows and minutes rows together as two separate
 * lists.
 */
package com.cloud.ls.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 会议通知+会议纪要实体对象
 * 
 */
public class MeetingNoticeAndMinutes implements Serializable {

	private static final long serialVersionUID = 1L;

	public ArrayList<MeetingNotice> NoticeList;
	public ArrayList<MeetingMinutes> MinutesList;

}
