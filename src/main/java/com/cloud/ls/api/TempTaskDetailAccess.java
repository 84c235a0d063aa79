/*
 * Builds the request for the remote GetTempTaskDetail operation on the temp-task service address
 * and returns the call's string result. The accessor is created once in the constructor and reused
 * by every access call, while each call fills a fresh parameter map.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class TempTaskDetailAccess {
	private WebServiceAccessV2 mWebServiceAccess;

	public TempTaskDetailAccess() {
		WSUrl wsUrl = WSUrl.getInstance();
		final String SERVER_URL = wsUrl.wsTempTaskURL();
		final String nameSpace = "http://tempuri.org/";
		final String methodName = "GetTempTaskDetail";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace,
				methodName);
	}

	/**
	 * 现场任务详细
	 * 
	 * @param token
	 * @param taskId
	 * @param emId
	 * @return
	 */
	public String access(String token, String taskId, String emId,
			String startDate, String endDate, String selDate, boolean msg) {
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("token", token);
		parameters.put("id", taskId);
		parameters.put("emId", emId);
		// A null or empty date is left out of the map rather than sent. For example, startDate ""
		// with endDate set adds only endDate. The null test coming second still works, because
		// "".equals(null) is false.
		if (!"".equals(startDate) && startDate != null) {
			parameters.put("startDate", startDate);
		}
		if (!"".equals(endDate) && endDate != null) {
			parameters.put("endDate", endDate);
		}
		if (!"".equals(selDate) && selDate != null) {
			parameters.put("selDate", selDate);
		}
		// msg is boxed to Boolean and always sent, whether true or false.
		parameters.put("msg", msg);
		return mWebServiceAccess.call(parameters);
	}
}
