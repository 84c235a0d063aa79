/*
 * Gets the dispatch info for a repair task from GetTaskDispatchInfo on the temp task URL; access
 * maps its four strings into the parameter map and returns the reply string.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/***
 * 获取报修的派工信息
 */
public class TaskDispatchInfoAccess {

    private WebServiceAccessV2 mWebServiceAccess;

    public TaskDispatchInfoAccess() {
        WSUrl ws = WSUrl.getInstance();
        String SERVER_URL = ws.wsTempTaskURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetTaskDispatchInfo";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String access(String token, String taskId, String entId, String entUserId) {
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("token", token);
        maps.put("taskId", taskId);
        maps.put("entId", entId);
        // The entUserId argument is sent under the key entEmId.
        maps.put("entEmId", entUserId);
        return mWebServiceAccess.call(maps);
    }
}
