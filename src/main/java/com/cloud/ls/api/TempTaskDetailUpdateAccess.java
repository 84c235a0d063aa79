/*
 * Requests a temp task's details for editing through the GetTempTaskDetailForUpdate operation. The
 * constructor fixes the service address and operation once, and access sends token, id and emId
 * unchanged, nulls included, returning the call's string result.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class TempTaskDetailUpdateAccess {
	private WebServiceAccessV2 mWebServiceAccess;

	public TempTaskDetailUpdateAccess() {
		WSUrl wsUrl = WSUrl.getInstance();
		final String SERVER_URL = wsUrl.wsTempTaskURL();
		final String nameSpace = "http://tempuri.org/";
		final String methodName = "GetTempTaskDetailForUpdate";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace,
				methodName);
	}

	public String access(String token, String id, String emId) {
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("token", token);
		parameters.put("id", id);
		parameters.put("emId", emId);
		return mWebServiceAccess.call(parameters);
	}
}
