/*
 * Calls GetMeetingNotice for one page. It sends the token, the meeting as JSON, the page index and
 * size, and the enterprise and login user ids as entId and emId.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.bean.Meeting;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.HashMap;

public class MeetingNoticeAccess {
	private WebServiceAccessV2 mWebServiceAccess;
	private Gson mGson = new Gson();

	public MeetingNoticeAccess() {
		WSUrl mWSUrl = WSUrl.getInstance();

		String SERVER_URL = mWSUrl.wsMeetingURL();
		String SERVER_NAME_SPACE = "http://tempuri.org/";
		String SERVER_METHOD_NAME = "GetMeetingNotice";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL,
				SERVER_NAME_SPACE, SERVER_METHOD_NAME);
	}

	public String access(String accessToken,
			Meeting meeting,
			int pageIndex,
			int pageSize,
			String enterpriseID,
			String loginUserID
			) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", accessToken);
		params.put("meeting", mGson.toJson(meeting));
		// pageIndex and pageSize are boxed to Integer values. No range check is made here, so zero
		// or negative numbers reach the service as given.
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);		
		params.put("entId", enterpriseID);
		params.put("emId", loginUserID);
		
		return mWebServiceAccess.call(params);
	}
}
