/*
 * Fetches the work record of a temp task through GetTempTaskWorkRec, binding the accessor once in
 * the constructor.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class TempTaskWorkRecAccess {
	private WebServiceAccessV2 mWebServiceAccess;

	public TempTaskWorkRecAccess() {
		WSUrl wsUrl = WSUrl.getInstance();
		final String SERVER_URL = wsUrl.wsTempTaskURL();
		final String nameSpace = "http://tempuri.org/";
		final String methodName = "GetTempTaskWorkRec";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace,
				methodName);
	}

	/**
	 * 工作纪要
	 * 
	 * @param token
	 * @param taskId
	 * @param emId
	 * @return
	 */
	public String access(String token, String taskId, String emId) {
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("token", token);
		// The task id goes under the key id and the user id under emId; both are sent even when
		// null.
		parameters.put("id", taskId);
		parameters.put("emId", emId);
		return mWebServiceAccess.call(parameters);
	}
}
