/*
 * Fetches the node list of one flow via GetTaskNodesList on the task endpoint, keyed by flow,
 * master, enterprise and employee ids. The constructor binds the operation once, and access sends
 * those four ids with the token and returns the call's string result.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class FlowChartDetailAccess {
    private WebServiceAccessV2 mWebServiceAccess;

    public FlowChartDetailAccess() {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsTaskURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetTaskNodesList";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String access(String token, String flowId, String masterId, String entId, String emId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("flowId", flowId);
        params.put("masterId", masterId);
        params.put("entId", entId);
        params.put("emId", emId);
        return mWebServiceAccess.call(params);
    }
}
