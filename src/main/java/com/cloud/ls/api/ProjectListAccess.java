package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/**
 * 项目列表: one page of the projects under a parent project (pid), filtered by name, dates and
 * status.
 */
public class ProjectListAccess {
    private WebServiceAccessV2 mWebServiceAccess;

    public ProjectListAccess() {
        WSUrl url = WSUrl.getInstance();
        String SERVER_URL = url.wsProjectURL();
        String nameSpace = url.NAME_SPACE;
        String methodName = url.GetProjectList;
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    /**
     * The keys are those of the Web API GetProjectList, plus the parent project id "pid". Returns
     * the JSON array of Project rows, or null when the call failed.
     */
    public String access(String token, String entId, String emId, String pid, String name, String startDate, String endDate, int pageIndex, int pageSize, int status) {
        HashMap<String, Object> sendDataMap = new HashMap<String, Object>();
        sendDataMap.put("token", token);
        sendDataMap.put("entId", entId);
        sendDataMap.put("emId", emId);
        sendDataMap.put("pid", pid);
        sendDataMap.put("name", name);
        sendDataMap.put("startDate", startDate);
        sendDataMap.put("endDate", endDate);
        sendDataMap.put("pageIndex", pageIndex);
        sendDataMap.put("pageSize", pageSize);
        sendDataMap.put("status", status);
        return mWebServiceAccess.call(sendDataMap);
    }
}
