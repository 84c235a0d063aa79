/*
 * Submits supervision of a temp task through SuperviseTempTask_v2. Both overloads serialise the
 * TempTaskExecute bean to JSON text, add the identifiers, and return the call's string result. The
 * second overload can also carry the three date values.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.bean.TempTaskExecute;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class TempTaskSupervise {
	private WebServiceAccessV2 mWebServiceAccess;

	/**
	 * Static, so every instance serialises with this same Gson.
	 */
	private static Gson mGson = new Gson();

	public TempTaskSupervise() {
		WSUrl wsUrl = WSUrl.getInstance();
		final String SERVER_URL = wsUrl.wsTempTaskURL();
		final String nameSpace = "http://tempuri.org/";
		final String methodName = "SuperviseTempTask_v2";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace,
				methodName);
	}

	public String supervise(String token, TempTaskExecute taskExecute,
			ArrayList<String> checkItems, String entUserId, String taskId) {
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("token", token);
		parameters.put("taskExecute", mGson.toJson(taskExecute));
		// The check items go as one JSON array string; an empty list becomes the text [].
		parameters.put("checkItems", mGson.toJson(checkItems));
		parameters.put("emId", entUserId);
		parameters.put("taskId", taskId);
		return mWebServiceAccess.call(parameters);
	}

	/**
	 * 节点事件流转
	 */
	public String supervise(String token, TempTaskExecute taskExecute,
			String entUserId, String taskId, String startDate, String endDate,
			String selDate) {
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("token", token);
		parameters.put("taskExecute", mGson.toJson(taskExecute));
		parameters.put("emId", entUserId);
		parameters.put("taskId", taskId);
		// The dates go all together or not at all. If any of the three is null, none is sent, so
		// startDate and endDate set with selDate null sends no date keys. Empty strings count as
		// present.
		if (startDate != null && endDate != null && selDate != null) {
			parameters.put("startDate", startDate);
			parameters.put("endDate", endDate);
			parameters.put("selDate", selDate);
		}
		return mWebServiceAccess.call(parameters);
	}
}
