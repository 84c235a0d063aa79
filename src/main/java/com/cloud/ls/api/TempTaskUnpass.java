/*
 * Sends a supervision back through SendbackTaskSupervision_v2. The constructor binds the accessor
 * once, and unpass packs all nine arguments into a map, returning the call's string result.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class TempTaskUnpass {
	private WebServiceAccessV2 mWebServiceAccess;

	public TempTaskUnpass() {
		WSUrl wsUrl = WSUrl.getInstance();
		final String SERVER_URL = wsUrl.wsTempTaskURL();
		final String nameSpace = "http://tempuri.org/";
		final String methodName = "SendbackTaskSupervision_v2";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace,
				methodName);
	}

	public String unpass(String token, String taskId, String execId,
			String executorId, String entEmId, String reason,
			String startDate, String endDate, String selDate) {
		// Every key is put unconditionally, so null dates or a null reason are sent as null values
		// rather than omitted. The execution id and the executor id go under separate keys.
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("token", token);
		parameters.put("taskId", taskId);
		parameters.put("execId", execId);
		parameters.put("executorId", executorId);
		parameters.put("entEmId", entEmId);
		parameters.put("reason", reason);
		parameters.put("startDate", startDate);
		parameters.put("endDate", endDate);
		parameters.put("selDate", selDate);
		return mWebServiceAccess.call(parameters);
	}
}
