/*
 * Calls the GetMeetingInformer operation at the meeting URL from WSUrl. The endpoint and operation
 * are fixed in the constructor, and each access call sends token and meetingId and returns the
 * string that call yields.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class GetMeetingInformer {

	private WebServiceAccessV2 mWebServiceAccess;

	public GetMeetingInformer() {
		WSUrl wsUrl = WSUrl.getInstance();
		final String SERVER_URL = wsUrl.wsMeetingURL();
		final String nameSpace = "http://tempuri.org/";
		final String methodName = "GetMeetingInformer";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
	}

	public String access(String token, String meetingId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("meetingId", meetingId);
		return mWebServiceAccess.call(params);
	}
}
