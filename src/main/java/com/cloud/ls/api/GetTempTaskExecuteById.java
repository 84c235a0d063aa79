/*
 * Calls the GetTempTaskExecuteById operation at the temp-task URL from WSUrl. The constructor
 * binds the endpoint and operation once, and each getTempTaskExecute call sends token and id and
 * returns the string that call yields.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class GetTempTaskExecuteById {

	private WebServiceAccessV2 mWebServiceAccess;

	public GetTempTaskExecuteById() {
		WSUrl wsUrl = WSUrl.getInstance();
		final String SERVER_URL = wsUrl.wsTempTaskURL();
		final String nameSpace = "http://tempuri.org/";
		final String methodName = "GetTempTaskExecuteById";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
	}

	public String getTempTaskExecute(String token, String id) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("token", token);
		params.put("id", id);
		return mWebServiceAccess.call(params);
	}

}
