/*
 * Asks the GetEntRootProject method of the project service for an enterprise's root project and
 * returns the raw response string.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/**
 * 获取企业根项目
 *
 */
public class EntProjectAccess {
	
	private WebServiceAccessV2 mWebServiceAccess;
	
	public EntProjectAccess() {
		WSUrl mWsUrl = WSUrl.getInstance();
		String SERVER_URL = mWsUrl.wsProjectURL();
		String NAME_SPACE = "http://tempuri.org/";
		String GET_ENT_ROOT = "GetEntRootProject";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, NAME_SPACE, GET_ENT_ROOT);
	}
	
	/**
	 * 获取根项目
	 * @param token
	 * @param entId 企业Id
	 */
	public String access(String token, String entId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("entId", entId);
		// Only the token and entId are sent, and the caller must parse the returned text.
		return mWebServiceAccess.call(params);
	}
}
