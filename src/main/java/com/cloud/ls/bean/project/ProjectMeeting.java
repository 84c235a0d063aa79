/*
 * Plain holder of a meeting's id, subject and meeting time, all kept as strings.
 */
package com.cloud.ls.bean.project;

public class ProjectMeeting {
	public String ID;
	//会议主题
	public String SUBJECT;
	//会议时间
	public String MEETINGTIME;
}
