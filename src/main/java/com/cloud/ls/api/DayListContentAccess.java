/*
 * Wraps the remote query GetTaskByExecDateEeID on the task service URL. access puts the token, the
 * enterprise-user ID under key eeID and the execution date into a new map and returns the
 * service's String reply unparsed. The key names sit in constants, so each is spelled in one
 * place.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class DayListContentAccess
{
	private WebServiceAccessV2 mWebServiceAccess;
	private static final String TOKEN = "token";
	private static final String ENT_USER_ID = "eeID";
	private static final String EXEC_DATE = "execDate";
	
	public DayListContentAccess()
	{
		WSUrl wsUrl = WSUrl.getInstance();
		String SERVER_URL = wsUrl.wsTaskURL();
		
		String nameSpace = "http://tempuri.org/";
		String methodName = "GetTaskByExecDateEeID";
		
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
