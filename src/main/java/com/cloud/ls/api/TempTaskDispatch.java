/*
 * Dispatches a temp task through the DispatchTempTask operation. The constructor binds the
 * accessor once, and dispatch packs its arguments into a map and returns the call's string result.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class TempTaskDispatch {
	private WebServiceAccessV2 mWebServiceAccess;
	private Gson mGson = new Gson();

	public TempTaskDispatch() {
		WSUrl wsUrl = WSUrl.getInstance();
		final String SERVER_URL = wsUrl.wsTempTaskURL();
		final String nameSpace = "http://tempuri.org/";
		final String methodName = "DispatchTempTask";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace,
				methodName);
	}

	public String dispatch(String token, String taskId, String execId,
			String entEmId, ArrayList<String> entEmIds, String reason) {
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("token", token);
		parameters.put("taskId", taskId);
		parameters.put("execId", execId);
		parameters.put("entEmId", entEmId);
		// The id list travels as one JSON text rather than as a list object. For example, ["a",
		// "b"] becomes the string ["a","b"], and a null list becomes the text null.
		parameters.put("entEmIds", mGson.toJson(entEmIds));
		parameters.put("reason", reason);
		return mWebServiceAccess.call(parameters);
	}
}
