/*
 * Calls the GetUserHDAvatar operation at the information URL from WSUrl. The constructor binds the
 * endpoint and operation once, and each getUserHDAvatar call sends token and emId and returns the
 * string that call yields.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class GetUserHDAvatar {

	private WebServiceAccessV2 mWebServiceAccess;

	public GetUserHDAvatar() {
		WSUrl wsUrl = WSUrl.getInstance();
		final String SERVER_URL = wsUrl.wsInformationURL();
		final String nameSpace = "http://tempuri.org/";
		final String methodName = "GetUserHDAvatar";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
	}

	public String getUserHDAvatar(final String token, String emId) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("token", token);
		params.put("emId", emId);
		return mWebServiceAccess.call(params);
	}

}
