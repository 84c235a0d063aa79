/*
 * Wraps the remote GetTaskAllFiles operation on the task-service URL. Each access call sends a
 * token and a task ID and returns the reply string unchanged.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class CuringTaskFilesAccess {
    private WebServiceAccessV2 mWebServiceAccess;

    public CuringTaskFilesAccess() {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsTaskURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetTaskAllFiles";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String access(String token, String taskId) {
        HashMap<String, Object> params = new HashMap<>();

        // 设置参数
        params.put("token", token);
        // The key is spelled "taskId" here but "taskID" in CuringTaskDetailAccess, so each
        // spelling must match its own remote operation.
        params.put("taskId", taskId);

        return mWebServiceAccess.call(params);
    }
}
