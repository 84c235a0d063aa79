package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/**
 * 项目动态: the activity feed of one project.
 */
public class ProjectDynamicAcccess {
    private WebServiceAccessV2 mWebServiceAccess;

    public ProjectDynamicAcccess() {
        WSUrl url = WSUrl.getInstance();
        String SERVER_URL = url.wsProjectURL();
        String nameSpace = url.NAME_SPACE;
        String methodName = url.GetProjectDynamicList;
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    /**
     * Same keys as the Web API GetProjectDynamicList. Returns the JSON array of ProjectDynamic
     * rows, or null when the call failed.
     */
    public String access(String token, String entId, String entEmId, String projectId, String startTime, String endTime, int pageIndex, int pageSize) {
        HashMap<String, Object> sendDataMap = new HashMap<String, Object>();
        sendDataMap.put("token", token);
        sendDataMap.put("entId", entId);
        sendDataMap.put("entEmId", entEmId);
        sendDataMap.put("projectId", projectId);
        sendDataMap.put("startTime", startTime);
        sendDataMap.put("endTime", endTime);
        sendDataMap.put("pageIndex", pageIndex);
        sendDataMap.put("pageSize", pageSize);
        return mWebServiceAccess.call(sendDataMap);
    }
}
