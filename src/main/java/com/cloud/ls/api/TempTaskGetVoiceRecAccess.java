/*
 * Fetches voice records by record id through GetVoiceRec on the files service address. Its two
 * overloads share one accessor built in the constructor and differ only in the businessType key.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class TempTaskGetVoiceRecAccess {
	private WebServiceAccessV2 mWebServiceAccess;

	public TempTaskGetVoiceRecAccess() {
		WSUrl wsUrl = WSUrl.getInstance();
		final String SERVER_URL = wsUrl.wsFilesURL();
		final String nameSpace = "http://tempuri.org/";
		final String methodName = "GetVoiceRec";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace,
				methodName);
	}

	/**
	 * Sends only token and recId. No businessType key is present, so this request carries one
	 * parameter fewer than the overload below.
	 */
	public String access(String token, String recId) {
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("token", token);
		parameters.put("recId", recId);
		return mWebServiceAccess.call(parameters);
	}

	public String access(String token, String recId, int businessType) {
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("token", token);
		parameters.put("recId", recId);
		// The int is boxed to Integer, so a businessType of 0 is still sent as a key with the
		// value 0.
		parameters.put("businessType", businessType);
		return mWebServiceAccess.call(parameters);
	}
}
