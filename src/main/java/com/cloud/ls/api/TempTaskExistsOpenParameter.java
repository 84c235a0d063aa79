/*
 * Asks the parameter service address, not the temp-task one, whether an open parameter exists for
 * an enterprise, through the ExistsOpenParameter operation.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class TempTaskExistsOpenParameter {
	private WebServiceAccessV2 mWebServiceAccess;

	public TempTaskExistsOpenParameter() {
		WSUrl wsUrl = WSUrl.getInstance();
		final String SERVER_URL = wsUrl.wsParaURL();
		final String nameSpace = "http://tempuri.org/";
		final String methodName = "ExistsOpenParameter";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace,
				methodName);
	}

	public String existsOpenParameter(String entID) {
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		// Unlike the other requests here, no token is sent. The map holds only the entID key, so a
		// null entID is passed on as a null value.
		parameters.put("entID", entID);
		return mWebServiceAccess.call(parameters);
	}
}
