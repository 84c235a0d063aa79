/*
 * Fetches one tip's detail through GetTips on the tips service address. The accessor is bound once
 * in the constructor, and access sends token and id unchanged and returns the call's string
 * result.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class TipsDetailAccess {
	private WebServiceAccessV2 mWebServiceAccess;

	public TipsDetailAccess() {
		WSUrl wsUrl = WSUrl.getInstance();
		final String SERVER_URL = wsUrl.wsTipsURL();
		final String nameSpace = "http://tempuri.org/";
		final String methodName = "GetTips";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace,
				methodName);
	}

	/**
	 * 获取详情数据
	 * 
	 * @param token
	 * @param id
	 * @return
	 */
	public String access(String token, String id) {
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("token", token);
		parameters.put("id", id);
		return mWebServiceAccess.call(parameters);
	}
}
