/*
 * Fetches the personnel linked to a temp task through GetTempTaskCorrelativePersonnel on the
 * temp-task service address. It builds the accessor once in the constructor and forwards token and
 * id as given on every access call.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class TempTaskMembersAccess {
	private WebServiceAccessV2 mWebServiceAccess;

	public TempTaskMembersAccess() {
		WSUrl wsUrl = WSUrl.getInstance();
		final String SERVER_URL = wsUrl.wsTempTaskURL();
		final String nameSpace = "http://tempuri.org/";
		final String methodName = "GetTempTaskCorrelativePersonnel";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace,
				methodName);
	}

	/**
	 * 获取临时任务相关人员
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
