/*
 * Looks up one day-list task by its execute ID through GetDayListTaskByExecID on the task service
 * URL. access sends only the token and execID and returns the service's reply string unchanged.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class DayListTaskRemarkAccess
{
	private WebServiceAccessV2 mWebServiceAccess;
	
	public DayListTaskRemarkAccess()
	{
		WSUrl wsUrl = WSUrl.getInstance();
		String SERVER_URL = wsUrl.wsTaskURL();
		
		String nameSpace = "http://tempuri.org/";
		String methodName = "GetDayListTaskByExecID";
		
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL,nameSpace,methodName);
	}
	
	public String access(String token, String execID)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("execID", execID);
		return mWebServiceAccess.call(params);
	}
}
