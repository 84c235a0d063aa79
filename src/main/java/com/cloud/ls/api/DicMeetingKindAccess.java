/*
 * Calls GetDicMeetingKind on the meeting service URL. access sends only the token and entId and
 * returns the service's String reply unchanged, leaving decoding to the caller.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class DicMeetingKindAccess
{
	private WebServiceAccessV2 mWebServiceAccess;
	
	public DicMeetingKindAccess()
	{
		WSUrl wsUrl = WSUrl.getInstance();
		String SERVER_URL = wsUrl.wsMeetingURL();
		
		String nameSpace = "http://tempuri.org/";
		String methodName = "GetDicMeetingKind";
		
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL,nameSpace,methodName);
	}
	
	public String access(String token, String entId)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("entId", entId);
		return mWebServiceAccess.call(params);
	}
}
