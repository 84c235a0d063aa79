/*
 * Runs a single supervise query that, unlike the task-service classes, binds to the supervise day
 * list URL and the method GetDayListForSupervise.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/************************************************
 * 查询详细日清单
 ************************************************/
public class DayListDetailAccess
{
	private WebServiceAccessV2 mWebServiceAccess;
	
	public DayListDetailAccess()
	{
		WSUrl wsUrl = WSUrl.getInstance();
		String SERVER_URL = wsUrl.wsSuperviseDayListURL();
		
		String nameSpace = "http://tempuri.org/";
		String methodName = "GetDayListForSupervise";
		
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL,nameSpace,methodName);
	}
	
	/**
	 * Uses literal keys rather than constants, sending the argument eeId under the key eeID, and
	 * returns the reply string unchanged.
	 */
	public String access(String token, String id, String eeId)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("id", id);
		params.put("eeID", eeId);
		return mWebServiceAccess.call(params);
	}
}
