/*
 * Renames a discussion group through the UpDiscussName method of the discussion service, using a
 * WebServiceAccessV2 built in the constructor. It returns the raw response string for the caller
 * to parse.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/**
 * 修改讨论组名称 Modify the name of the discussion.
 */
public class DiscussionNameModify {
	
	private WebServiceAccessV2 mWebServiceAccess;
	
	public DiscussionNameModify() {
		WSUrl mWsUrl = WSUrl.getInstance();
		String SERVER_URL = mWsUrl.wsDiscussionURL();
		String NAME_SPACE = "http://tempuri.org/";
		String DISCUSSION_NAME_MODIFY = "UpDiscussName";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, NAME_SPACE, DISCUSSION_NAME_MODIFY);
	}
	
	public String modify(String token, String discussId, String entId, String entEmId, String title) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("discussId", discussId);
		params.put("entId", entId);
		params.put("entEmId", entEmId);
		params.put("title", title);
		// All five values are sent as given; title carries the new name.
		return mWebServiceAccess.call(params);
	}
}
