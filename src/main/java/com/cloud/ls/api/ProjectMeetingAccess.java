/*
 * Requests one page of a project's meeting list from the GetProjectMeetingList method at the
 * project service URL. It goes through a WebServiceAccessV2 that the constructor binds once and
 * every access call reuses.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class ProjectMeetingAccess {
    private WebServiceAccessV2 mWebServiceAccess;

    public ProjectMeetingAccess(){
        WSUrl url = WSUrl.getInstance();
        String SERVER_URL = url.wsProjectURL();
        String nameSpace = url.NAME_SPACE;
        String methodName = "GetProjectMeetingList";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String access(String token, String entId, String eeID, String projectID, int pageIndex,int pageSize){
        HashMap<String,Object> sendDataMap = new HashMap<String, Object>();
        sendDataMap.put("token",token);
        // This key is entID with a capital D, unlike the entId key in the project detail and task
        // requests. It is put exactly as spelled here.
        sendDataMap.put("entID",entId);
        sendDataMap.put("eeID",eeID);
        sendDataMap.put("projectID",projectID);
        sendDataMap.put("pageIndex",pageIndex);
        sendDataMap.put("pageSize",pageSize);
        return mWebServiceAccess.call(sendDataMap);
    }

}
