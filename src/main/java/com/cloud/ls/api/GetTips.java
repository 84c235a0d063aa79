/*
 * Calls the GetTips operation at the tips URL from WSUrl. The endpoint and operation are fixed in
 * the constructor, and each getTips call builds a fresh map of token and id and returns the string
 * that call yields.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class GetTips {

	private WebServiceAccessV2 mWebServiceAccess;

	public GetTips() {
		WSUrl wsUrl = WSUrl.getInstance();
		final String SERVER_URL = wsUrl.wsTipsURL();
		final String nameSpace = "http://tempuri.org/";
		final String methodName = "GetTips";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
	}

	/**
	 * @param token
	 * @param id
	 * @return
	 */
	public String getTips(String token, String id) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("token", token);
		params.put("id", id);
		return mWebServiceAccess.call(params);
	}
}
