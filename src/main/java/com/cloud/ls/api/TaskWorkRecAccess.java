/*
 * Gets the work records of a repair task from GetWorkRecList on the temp task URL, sending the
 * token, task id and user id and returning the reply string.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/***
 * 获取报修的工作记录
 */
public class TaskWorkRecAccess {
    private WebServiceAccessV2 mWebServiceAccess;

    public TaskWorkRecAccess() {
        WSUrl ws = WSUrl.getInstance();
        String SERVER_URL = ws.wsTempTaskURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetWorkRecList";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String access(String token, String id, String entUserId) {
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("token", token);
        maps.put("id", id);
        // entUserId travels under the key emId.
        maps.put("emId", entUserId);
        return mWebServiceAccess.call(maps);
    }
}
