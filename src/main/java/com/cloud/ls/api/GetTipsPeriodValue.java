/*
 * Calls the operation named GetTips at the tips URL from WSUrl, the same operation and parameters
 * GetTips uses. Each getTipsPeriodValue call sends token and id in a fresh map and returns the
 * string that call yields.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class GetTipsPeriodValue {

	private WebServiceAccessV2 mWebServiceAccess;

	public GetTipsPeriodValue() {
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
	public String getTipsPeriodValue(String token, String id) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("token", token);
		params.put("id", id);
		return mWebServiceAccess.call(params);
	}
}
