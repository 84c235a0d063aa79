/*
 * Creates discussions through the remote method AddDiscussions on the discussion service URL. add
 * serializes the Discussion bean and the member ID list to JSON with the instance's Gson and sends
 * them under the keys discuss and memberIds. It returns the service's String reply unchanged.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.bean.Discussion;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class DiscussionAdd
{
	private WebServiceAccessV2 mWebServiceAccess;
	private Gson mGson = new Gson();
	
	public DiscussionAdd()
	{
		WSUrl wsUrl = WSUrl.getInstance();
		String SERVER_URL = wsUrl.wsDiscussionURL();
		
		String nameSpace = "http://tempuri.org/";
		String methodName = "AddDiscussions";
		
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL,nameSpace,methodName);
	}
	
	public String add(String token, Discussion discussion, ArrayList<String> memberIds)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("discuss", mGson.toJson(discussion));
		params.put("memberIds", mGson.toJson(memberIds));
		return mWebServiceAccess.call(params);
	}
}
