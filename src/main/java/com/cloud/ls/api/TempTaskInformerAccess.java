/*
 * Fetches the informers of a temp task through GetTempTaskInformers. The constructor binds the
 * accessor once, and access returns the call's string result.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class TempTaskInformerAccess {
	private WebServiceAccessV2 mWebServiceAccess;

	public TempTaskInformerAccess() {
		WSUrl wsUrl = WSUrl.getInstance();
		final String SERVER_URL = wsUrl.wsTempTaskURL();
		final String nameSpace = "http://tempuri.org/";
		final String methodName = "GetTempTaskInformers";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace,
				methodName);
	}

	public String access(String token, String taskId) {
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("token", token);
		// The task id is sent under the key id.
		parameters.put("id", taskId);
		return mWebServiceAccess.call(parameters);
	}
}
