/*
 * Fetches one standard work order's detail from the task web service: the constructor binds a
 * WebServiceAccessV2 to the GetStdTaskDetail method at the task URL, and access packs its five
 * arguments into a parameter map and returns the service's reply string.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/***
 * 标准工单单据接口
 */
public class StdTaskDetailAccess {
    private WebServiceAccessV2 mWebServiceAccess;

    public StdTaskDetailAccess() {
        WSUrl ws = WSUrl.getInstance();
        String SERVER_URL = ws.wsTaskURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetStdTaskDetail";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String access(String token, String id, int taskType, String entId, String emId) {
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("token", token);
        maps.put("id", id);
        // taskType goes in as an int, the other values as strings.
        maps.put("taskType", taskType);
        maps.put("entId", entId);
        maps.put("emId", emId);
        return mWebServiceAccess.call(maps);
    }
}
