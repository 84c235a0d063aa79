/*
 * Asks the temporary-task service, at its own URL, to run DeleteTempTaskById. deleteTempTask sends
 * the task and enterprise-user IDs together with a start date, an end date and a selected date,
 * all as strings the caller formats, and returns the service's String reply as is.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class DeleteTempTaskById
{
	private WebServiceAccessV2 mWebServiceAccess;
	
	public DeleteTempTaskById()
	{
		WSUrl wsUrl = WSUrl.getInstance();
		String SERVER_URL = wsUrl.wsTempTaskURL();
		
		String nameSpace = "http://tempuri.org/";
		String methodName = "DeleteTempTaskById";
		
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL,nameSpace,methodName);
	}
	
	public String deleteTempTask(String token, String taskId, String entUserId, String startDate, String endDate, String selDate)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("taskId", taskId);
		params.put("entUserId", entUserId);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		params.put("selDate", selDate);
		return mWebServiceAccess.call(params);
	}
}
