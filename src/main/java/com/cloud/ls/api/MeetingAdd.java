/*
 * Calls AddMeeting on the meeting endpoint. Add turns the meeting, topic tasks, attendees and
 * informers into JSON strings with the instance's Gson and puts them beside the plain fields. It
 * then logs a copy of the map and sends the original.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.bean.Attendee;
import com.cloud.ls.bean.Informers;
import com.cloud.ls.bean.Meeting;
import com.cloud.ls.bean.MeetingTask;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class MeetingAdd {
	private WebServiceAccessV2 mWebServiceAccess;
	private Gson mGson = new Gson();

	public MeetingAdd() {
		WSUrl mWSUrl = WSUrl.getInstance();

		String SERVER_URL = mWSUrl.wsMeetingURL();
		String SERVER_NAME_SPACE = "http://tempuri.org/";
		String SERVER_METHOD_NAME = "AddMeeting";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL,
				SERVER_NAME_SPACE, SERVER_METHOD_NAME);
	}

	public String Add(String accessToken,
			Meeting meeting,
			ArrayList<MeetingTask> topicTask,
			ArrayList<Attendee> attendee,
			String entUserId,
			String creatorName,
			String meetingLocationMapInfo,
			boolean edit,
			ArrayList<Informers> informers
			) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", accessToken);
		// Each object or list becomes a JSON string. A null argument becomes the text "null"
		// rather than a missing key.
		params.put("meeting", mGson.toJson(meeting));
		params.put("topicTask", mGson.toJson(topicTask));
		params.put("attendee", mGson.toJson(attendee));
		// Here the user id is sent under emId and the creator name under name.
		params.put("emId", entUserId);
		params.put("name", creatorName);
		params.put("place", meetingLocationMapInfo);
		params.put("edit", edit);
		params.put("informers", mGson.toJson(informers));
		// log without the access token
		HashMap<String, Object> logParams = new HashMap<String, Object>(params);
		logParams.remove("token");
		GlobalVar.logger.d(logParams.toString());
		
		return mWebServiceAccess.call(params);
	}
}
