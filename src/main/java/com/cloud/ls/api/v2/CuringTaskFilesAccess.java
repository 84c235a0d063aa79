package com.cloud.ls.api.v2;

import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/**
 * Fetches every file of one task through GetTaskAllFiles on the task service URL, for the given
 * enterprise and employee.
 */
public class CuringTaskFilesAccess {
    private WebServiceAccessV2 mWebServiceAccess;

    public CuringTaskFilesAccess() {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsTaskURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetTaskAllFiles";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String access(String token, String taskId, String entId, String emId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("taskId", taskId);
        params.put("entId", entId);
        params.put("emId", emId);
        return mWebServiceAccess.call(params);
    }
}
