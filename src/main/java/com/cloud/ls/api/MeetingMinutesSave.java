/*
 * Calls SaveMeetingMinute. save converts the meeting, its minute tasks and its attendees to JSON
 * with the instance's Gson, sends them with the token, user id, name and recorder flag, and
 * returns the call's result.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.bean.Attendee;
import com.cloud.ls.bean.Meeting;
import com.cloud.ls.bean.MinutesTask;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class MeetingMinutesSave {
	private WebServiceAccessV2 mWebServiceAccess;
	/**
	 * One Gson per instance is reused for every save, and no other state is kept between calls.
	 */
	private Gson mGson = new Gson();

	public MeetingMinutesSave() {
		WSUrl mWSUrl = WSUrl.getInstance();

		String SERVER_URL = mWSUrl.wsMeetingURL();
		String SERVER_NAME_SPACE = "http://tempuri.org/";
		String SERVER_METHOD_NAME = "SaveMeetingMinute";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL,
				SERVER_NAME_SPACE, SERVER_METHOD_NAME);
	}

	/**
	 * entUserId is sent under emId and loginName under name. The task and attendee lists go as
	 * JSON strings, and a null list becomes "null".
	 */
	public String save(String accessToken,
			Meeting meeting,
			ArrayList<MinutesTask> minutesTasks,
			ArrayList<Attendee> attendee,
			String entUserId,
			String loginName,
			boolean isRecorder
			) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", accessToken);
		params.put("meeting", mGson.toJson(meeting));
		params.put("minutesTasks", mGson.toJson(minutesTasks));
		params.put("attendee", mGson.toJson(attendee));		
		params.put("emId", entUserId);
		params.put("name", loginName);
		// isRecorder is boxed to a Boolean, so the map holds a Boolean value next to the JSON
		// strings.
		params.put("isRecorder", isRecorder);
		
		return mWebServiceAccess.call(params);
	}
}
