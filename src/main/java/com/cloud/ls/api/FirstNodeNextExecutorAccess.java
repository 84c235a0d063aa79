/*
 * Calls GetFirstNodeNextExecutor on the task endpoint for one task. The constructor binds that
 * operation once, and access sends the token and task id and returns the call's string result.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class FirstNodeNextExecutorAccess {
    private WebServiceAccessV2 mWebServiceAccess;

    public FirstNodeNextExecutorAccess() {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsTaskURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetFirstNodeNextExecutor";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String access(String token, String taskId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("taskId", taskId);
        return mWebServiceAccess.call(params);
    }
}
