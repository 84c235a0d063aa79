/*
 * Lists files by record id through GetFilesByRecID on the files service address. The accessor is
 * built once, and access forwards token, recId and entId unchanged, returning the call's string
 * result.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class TempTaskFileAccess {
	private WebServiceAccessV2 mWebServiceAccess;

	public TempTaskFileAccess() {
		WSUrl wsUrl = WSUrl.getInstance();
		final String SERVER_URL = wsUrl.wsFilesURL();
		final String nameSpace = "http://tempuri.org/";
		final String methodName = "GetFilesByRecID";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace,
				methodName);
	}

	public String access(String token, String recId, String entId) {
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("token", token);
		parameters.put("recId", recId);
		parameters.put("entId", entId);
		return mWebServiceAccess.call(parameters);
	}
}
