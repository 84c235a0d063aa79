/*
 * Calls GetMeetingPlugInIsFailure for one enterprise. access sends only the enterprise id, with no
 * token, and returns the call's result.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class MeetingPluginAccess {
	private WebServiceAccessV2 mWebServiceAccess;

	public MeetingPluginAccess() {
		WSUrl mWSUrl = WSUrl.getInstance();
	
		String SERVER_URL =  mWSUrl.wsMeetingURL();
		String SERVER_NAME_SPACE = "http://tempuri.org/";
		String SERVER_METHOD_NAME = "GetMeetingPlugInIsFailure";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, SERVER_NAME_SPACE, SERVER_METHOD_NAME);
	}
	
	public String access(String enterpriseID)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The key is spelled entID here, unlike the entId used by the meeting list calls.
		params.put("entID", enterpriseID);
		return mWebServiceAccess.call(params);
	}
}
