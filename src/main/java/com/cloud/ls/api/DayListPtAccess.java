/*
 * Calls GetPostTaskByExecDate_v2 on the task service URL. access sends the token, the
 * enterprise-user ID under eeID and the execution date, using key constants shared in form with
 * the other date queries, and returns the reply string unparsed for the caller to decode.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class DayListPtAccess
{
	private WebServiceAccessV2 mWebServiceAccess;
	private static final String TOKEN = "token";
	private static final String ENT_USER_ID = "eeID";
	private static final String EXEC_DATE = "execDate";
	
	public DayListPtAccess()
	{
		WSUrl wsUrl = WSUrl.getInstance();
		String SERVER_URL = wsUrl.wsTaskURL();
		
		String nameSpace = "http://tempuri.org/";
		String methodName = "GetPostTaskByExecDate_v2";
		
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL,nameSpace,methodName);
	}
	
	public String access(String token, String entUserId, String execDate)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(TOKEN, token);
		params.put(ENT_USER_ID, entUserId);
		params.put(EXEC_DATE, execDate);
		return mWebServiceAccess.call(params);
	}
}
