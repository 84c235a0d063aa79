/*
 * Wraps the remote operation GetCuringTaskBasicInfo on the task-service URL from WSUrl. The
 * constructor binds one WebServiceAccessV2 to that endpoint, and each access call sends a token
 * and task ID and returns the reply string unchanged.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class CuringTaskDetailAccess {
    private WebServiceAccessV2 mWebServiceAccess;

    public CuringTaskDetailAccess() {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsTaskURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetCuringTaskBasicInfo";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    /**
     * Both values go into the map as given; nothing here removes null entries before the call.
     */
    public String access(String token, String taskID) {
        HashMap<String, Object> params = new HashMap<>();

        // 设置参数
        params.put("token", token);
        params.put("taskID", taskID);

        return mWebServiceAccess.call(params);
    }
}
