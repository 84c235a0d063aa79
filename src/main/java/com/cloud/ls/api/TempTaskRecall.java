/*
 * Recalls a temp task through the RecallTask operation. Both overloads share one accessor built in
 * the constructor and differ only in whether the three date keys are sent.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class TempTaskRecall {
	private WebServiceAccessV2 mWebServiceAccess;

	public TempTaskRecall() {
		WSUrl wsUrl = WSUrl.getInstance();
		final String SERVER_URL = wsUrl.wsTempTaskURL();
		final String nameSpace = "http://tempuri.org/";
		final String methodName = "RecallTask";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace,
				methodName);
	}

	public String recall(String token, String id, String entUserId) {
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("token", token);
		parameters.put("id", id);
		// The caller's user id is sent under the key emId.
		parameters.put("emId", entUserId);
		return mWebServiceAccess.call(parameters);
	}

	/**
	 * 节点事件撤回
	 */
	public String recall(String token, String id, String entUserId,
			String startDate, String endDate, String selDate) {
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("token", token);
		parameters.put("id", id);
		parameters.put("emId", entUserId);
		// All three dates are put even when null or empty, unlike the detail lookup, which drops
		// such values.
		parameters.put("startDate", startDate);
		parameters.put("endDate", endDate);
		parameters.put("selDate", selDate);
		return mWebServiceAccess.call(parameters);
	}
}
