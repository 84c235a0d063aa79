/*
 * Asks the GetDiscussionWithPaging method of the discussion service for one page of discussion
 * groups, using a WebServiceAccessV2 built in the constructor, and returns the raw response string
 * for the caller to parse.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/**
 * 获取讨论组列表
 */
public class DiscussionListAccess {
	
	private WebServiceAccessV2 mWebServiceAccess;
	
	public DiscussionListAccess() {
		WSUrl mWsUrl = WSUrl.getInstance();
		String SERVER_URL = mWsUrl.wsDiscussionURL();
		String NAME_SPACE = "http://tempuri.org/";
		String DISCUSSION_ACCESS = "GetDiscussionWithPaging";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, NAME_SPACE, DISCUSSION_ACCESS);
	}
	
	public String access(String token, String entId, String entEmId, int pageIndex, int pageSize, String name) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("entId", entId);
		params.put("entEmId", entEmId);
		// pageIndex and pageSize go into the map as Integer values, not text; name is passed on
		// unchanged.
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		params.put("name", name);
		return mWebServiceAccess.call(params);
	}
}
