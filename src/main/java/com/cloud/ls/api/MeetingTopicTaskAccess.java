/*
 * Calls GetMeetingMinutesTask for one page. The request is narrowed by enterprise, meeting, a
 * start and end time and a task name, and it also carries the lists of task and attendee ids the
 * caller already holds. Each list is converted to JSON with the instance's Gson.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.bean.Meeting;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class MeetingTopicTaskAccess {
	private WebServiceAccessV2 mWebServiceAccess;
	private Gson mGson = new Gson();
	
	public MeetingTopicTaskAccess() {
		WSUrl mWSUrl = WSUrl.getInstance();
	
		String SERVER_URL = mWSUrl.wsMeetingURL();
		String SERVER_NAME_SPACE = "http://tempuri.org/";
		String SERVER_METHOD_NAME = "GetMeetingMinutesTask";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, SERVER_NAME_SPACE, SERVER_METHOD_NAME);
	}
	
	public String access(String accessToken,
			int pageIndex,
			int pageSize,
			String enterpriseID,
			Meeting meeting,
			String startMeetingTime,
			String endMeetingTime,
			String meetingTaskName,
			ArrayList<String> existTaskIDList,
			ArrayList<String> existAttendeeIDList
		)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", accessToken);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		params.put("entId", enterpriseID);
		params.put("meeting", mGson.toJson(meeting));
		// The start and end times are passed through as the caller's strings, and no format is
		// checked here.
		params.put("startMeetingTime", startMeetingTime);
		params.put("endMeetingTime", endMeetingTime);
		params.put("taskName", meetingTaskName);
		// Both id lists go as JSON arrays, e.g. ["a1","b2"]. An empty list becomes "[]" and null
		// becomes "null". existAttendeeIDList is sent under attendeeIDs.
		params.put("existTaskIDs", mGson.toJson(existTaskIDList));
		params.put("attendeeIDs", mGson.toJson(existAttendeeIDList));
			
		return mWebServiceAccess.call(params);
	}
}
