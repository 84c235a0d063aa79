package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class MeetingDetailAccess {
	private WebServiceAccessV2 mWebServiceAccess;

	public MeetingDetailAccess() {
		WSUrl mWSUrl = WSUrl.getInstance();

		String SERVER_URL = mWSUrl.wsMeetingURL();
		String SERVER_NAME_SPACE = "http://tempuri.org/";
		String SERVER_METHOD_NAME = "GetMeetingById";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL,
				SERVER_NAME_SPACE, SERVER_METHOD_NAME);
	}

	/**
	 * The user id goes under emId here, as in the other meeting calls, which use entId for the
	 * enterprise and emId for the user.
	 */
	public String access(String accessToken,String id,String entUserId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", accessToken);
		params.put("id", id);
		params.put("emId", entUserId);
		return mWebServiceAccess.call(params);
	}
}
