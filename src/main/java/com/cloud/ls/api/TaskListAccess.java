/*
 * Fetches work orders between two times for one user by calling GetTaskList on the common task
 * URL, a different endpoint from the one the standard list uses; the constructor binds the client,
 * and access fills the map and returns the reply string.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/**
 * 获取工单列表
 */
public class TaskListAccess {
    private WebServiceAccessV2 mWebService;
    private final static String TOKEN = "token";
    private final static String ENT_USER_ID = "entUserID";
    private final static String START_TIME = "startTime";
    private final static String END_TIME = "endTime";

    public TaskListAccess() {
        WSUrl ws = WSUrl.getInstance();
        String SERVER_URL = ws.wsTaskCommonURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetTaskList";
        mWebService = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    /**
     * @param deflate
     *            是否需要压缩
     */
    public String access(String token, String entUserID, String startTime, String endTime, boolean deflate) {
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put(TOKEN, token);
        maps.put(ENT_USER_ID, entUserID);
        maps.put(START_TIME, startTime);
        maps.put(END_TIME, endTime);
        // The deflate flag is sent as the boolean compress, requesting a compressed reply when
        // true.
        maps.put("compress", deflate);
        return mWebService.call(maps);
    }
}
