/*
 * Calls GetMeetingMinutesAuditor for one page. It sends the token, the edited meeting as JSON, the
 * page index and size, and the enterprise and login user ids as entId and emId.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.bean.Meeting;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.HashMap;

public class MinutesAuditorAccess {
	private WebServiceAccessV2 mWebServiceAccess;
	private Gson mGson = new Gson();
	
	public MinutesAuditorAccess() {
		WSUrl mWSUrl = WSUrl.getInstance();
	
		String SERVER_URL = mWSUrl.wsMeetingURL();
		String SERVER_NAME_SPACE = "http://tempuri.org/";
		String SERVER_METHOD_NAME = "GetMeetingMinutesAuditor";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, SERVER_NAME_SPACE, SERVER_METHOD_NAME);
	}
	
	public String access(String accessToken,
			Meeting editMeeting,
			int pageIndex,
			int pageSize,
			String enterpriseID,
			String loginUserID
		)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", accessToken);
		// editMeeting is the only object converted here, and a null meeting is sent as the string
		// "null".
		params.put("meeting", mGson.toJson(editMeeting));
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		params.put("entId", enterpriseID);
		params.put("emId", loginUserID);
			
		return mWebServiceAccess.call(params);
	}
}
