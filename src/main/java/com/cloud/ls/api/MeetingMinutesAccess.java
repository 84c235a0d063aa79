/*
 * Calls GetMeetingMinutes for one page. It sends the same keys as the notice and auditor lookups:
 * token, the meeting as JSON, page index and size, entId and emId.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.bean.Meeting;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.HashMap;

public class MeetingMinutesAccess {
	private WebServiceAccessV2 mWebServiceAccess;
	private Gson mGson = new Gson();
	
	public MeetingMinutesAccess()
	{
		WSUrl mWSUrl = WSUrl.getInstance();
	
		// The URL is taken from WSUrl once, in the constructor, so later changes there don't reach
		// an existing instance.
		String SERVER_URL = mWSUrl.wsMeetingURL();
		String SERVER_NAME_SPACE = "http://tempuri.org/";
		String SERVER_METHOD_NAME = "GetMeetingMinutes";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, SERVER_NAME_SPACE, SERVER_METHOD_NAME);
	}
	
	public String access(String accessToken,
			Meeting meeting,
			int pageIndex,
			int pageSize,
			String enterpriseID,
			String loginUserID
	)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token",accessToken);
		// A null meeting is sent as the string "null", since Gson serializes null that way.
		params.put("meeting",mGson.toJson(meeting));
		params.put("pageIndex",pageIndex);
		params.put("pageSize",pageSize);
		params.put("entId",enterpriseID);
		params.put("emId",loginUserID);
		
		return mWebServiceAccess.call(params);
	}
}
