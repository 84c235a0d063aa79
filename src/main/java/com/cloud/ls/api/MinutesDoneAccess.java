/*
 * Fetches a page of completed meeting minutes from the meeting web service. The constructor binds
 * a WebServiceAccessV2 to the meeting URL and the GetMeetingMinutesDone method once. Each access
 * call then builds a fresh parameter map and returns whatever that call yields.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.bean.Meeting;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.HashMap;

public class MinutesDoneAccess {

	private WebServiceAccessV2 mWebServiceAccess;
	private Gson mGson;

	public MinutesDoneAccess() {
		mGson = new Gson();
		WSUrl wsUrl = WSUrl.getInstance();
		String SERVER_URL = wsUrl.wsMeetingURL();
		String nameSpace = "http://tempuri.org/";
		String methodName = "GetMeetingMinutesDone";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace,
				methodName);
	}

	public String access(String token, Meeting meeting, int pageIndex,
			int pageSize, String entId, String emId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		// The meeting is sent as a Gson JSON string, not as an object.
		params.put("meeting", mGson.toJson(meeting));
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		params.put("entId", entId);
		params.put("emId", emId);
		return mWebServiceAccess.call(params);
	}
}
