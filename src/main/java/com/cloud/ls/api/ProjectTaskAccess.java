/*
 * Fetches a project's tasks by calling GetProjectTask at the project service URL. The constructor
 * binds the endpoint once, and each access call builds a new map of token, id, entId and emId and
 * returns the call result.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class ProjectTaskAccess {
    private WebServiceAccessV2 mWebServiceAccess;

    public ProjectTaskAccess(){
        WSUrl url = WSUrl.getInstance();
        String SERVER_URL = url.wsProjectURL();
        String nameSpace = url.NAME_SPACE;
        String methodName = "GetProjectTask";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String access(String token, String id,String entId, String emId){
        HashMap<String,Object> sendDataMap = new HashMap<String, Object>();
        sendDataMap.put("token",token);
        sendDataMap.put("id",id);
        sendDataMap.put("entId",entId);
        sendDataMap.put("emId",emId);
        return mWebServiceAccess.call(sendDataMap);
    }

}
