/*
 * Queries the supervision status of one executor on a temp task through
 * GetTempTaskSuperviseStatus, binding the accessor once in the constructor.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class TempTaskSuperviseStatusAccess {
	private WebServiceAccessV2 mWebServiceAccess;

	public TempTaskSuperviseStatusAccess() {
		WSUrl wsUrl = WSUrl.getInstance();
		final String SERVER_URL = wsUrl.wsTempTaskURL();
		final String nameSpace = "http://tempuri.org/";
		final String methodName = "GetTempTaskSuperviseStatus";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace,
				methodName);
	}

	public String access(String token, String taskId, String executorId) {
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("token", token);
		// Here the keys are taskId and executorId, not id and emId as in the detail lookups.
		parameters.put("taskId", taskId);
		parameters.put("executorId", executorId);
		return mWebServiceAccess.call(parameters);
	}
}
