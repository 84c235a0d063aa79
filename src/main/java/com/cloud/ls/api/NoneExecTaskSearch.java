/*
 * Searches not-yet-executed tasks through the temporary-task service, with paging and many
 * filters. The constructor binds GetNotExecTask on the wsTempTaskURL endpoint once. search copies
 * each argument into a named parameter map and returns the result of a single call.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class NoneExecTaskSearch {

	private WebServiceAccessV2 mWebServiceAccess;
	private Gson mGson;

	public NoneExecTaskSearch() {
		mGson = new Gson();
		WSUrl wsUrl = WSUrl.getInstance();
		String SERVER_URL = wsUrl.wsTempTaskURL();
		String nameSpace = "http://tempuri.org/";
		String methodName = "GetNotExecTask";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace,
				methodName);
	}

	public String search(String token, int type, String title, String status,
			String emId, String beginStartDate, String beginEndDate,
			String overStartDate, String overEndDate,
			ArrayList<String> execIds, int execType, int pageSize, int pageIndex) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("type", type);
		params.put("title", title);
		params.put("status", status);
		params.put("emId", emId);
		params.put("beginStartDate", beginStartDate);
		params.put("beginEndDate", beginEndDate);
		params.put("overStartDate", overStartDate);
		params.put("overEndDate", overEndDate);
		// Only the executor id list is serialized, by Gson, to a JSON array string. The int
		// arguments go into the map as boxed Integers and the strings as they are.
		params.put("execIds", mGson.toJson(execIds));
		params.put("execType", execType);
		params.put("pageSize", pageSize);
		params.put("pageIndex", pageIndex);
		return mWebServiceAccess.call(params);
	}
}
