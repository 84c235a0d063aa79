/*
 * Searches dispatched tasks through the GetDispatchTask method of the temporary-task service.
 * search() packs the filter and paging values into one parameter map and returns the raw response
 * string from WebServiceAccessV2.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 任务检索
 */
public class DispatchTaskSearch {
	
	private WebServiceAccessV2 mWebServiceAccess;
	private Gson mGson = new Gson();
	
	public DispatchTaskSearch() {
		WSUrl mWsUrl = WSUrl.getInstance();
		String SERVER_URL = mWsUrl.wsTempTaskURL();
		String NAME_SPACE = "http://tempuri.org/";
		String TEMP_TASK_GET_DISPATCH = "GetDispatchTask";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, NAME_SPACE, TEMP_TASK_GET_DISPATCH);
	}
	
	public String search(String token, String title, int type,
			String emId, ArrayList<String> dispatchIds,
			int pageSize, int pageIndex) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("title", title);
		params.put("type", type);
		params.put("emId", emId);
		// The dispatch id list is sent as a JSON array string such as ["d1","d2"]; a null list is
		// sent as the text null.
		params.put("dispatchIds", mGson.toJson(dispatchIds));
		params.put("pageSize", pageSize);
		params.put("pageIndex", pageIndex);
		return mWebServiceAccess.call(params);
	}
}
