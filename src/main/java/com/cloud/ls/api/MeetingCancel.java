/*
 * Calls CancelMeeting on the meeting endpoint, sending only the access token and the meeting id,
 * and returns the call's result string.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class MeetingCancel {
	private WebServiceAccessV2 mWebServiceAccess;

	public MeetingCancel() {
		WSUrl mWSUrl = WSUrl.getInstance();

		// The URL is read once here, so an instance keeps it for all later calls.
		String SERVER_URL = mWSUrl.wsMeetingURL();
		String SERVER_NAME_SPACE = "http://tempuri.org/";
		String SERVER_METHOD_NAME = "CancelMeeting";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL,
				SERVER_NAME_SPACE, SERVER_METHOD_NAME);
	}

	public String cancel(String accessToken, String id) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", accessToken);
		params.put("id", id);
		return mWebServiceAccess.call(params);
	}
}
