/*
 * Fetches the standard work order list: the constructor binds a WebServiceAccessV2 to GetTaskList
 * at the task URL, and access sends token, emId and entId, returning the reply string unchanged.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/***
 * 标准工单列表接口
 */
public class StdTaskListAccess {
    private WebServiceAccessV2 mWebServiceAccess;

    public StdTaskListAccess() {
        WSUrl ws = WSUrl.getInstance();
        String SERVER_URL = ws.wsTaskURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetTaskList";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String access(String token, String emId, String entId) {
        HashMap<String, Object> maps = new HashMap<String, Object>();
        // Keys are case-sensitive names sent to the service, so renaming one changes the request.
        maps.put("token", token);
        maps.put("emId", emId);
        maps.put("entId", entId);
        return mWebServiceAccess.call(maps);
    }
}
