/*
 * Removes an executor from a temporary task through RemoveTempTaskExecutorById at the temp-task
 * service URL.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class RemoveTempTaskExecutorById {

    private WebServiceAccessV2 mWebServiceAccess;

    public RemoveTempTaskExecutorById(){
        WSUrl url = WSUrl.getInstance();
        String SERVER_URL = url.wsTempTaskURL();
        String nameSpace = url.NAME_SPACE;
        String methodName = "RemoveTempTaskExecutorById";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }
    /**
     * tempTaskId is sent as taskId, and the user to remove goes under entUserId, the same key the
     * sponsor recall uses for the executor. The result of call is returned as is.
     */
    public String removeTempTask(String token, String id,String tempTaskId,String entUserId){
        HashMap<String,Object> sendDataMap = new HashMap<String, Object>();
        sendDataMap.put("token",token);
        sendDataMap.put("id",id);
        sendDataMap.put("taskId",tempTaskId);
        sendDataMap.put("entUserId",entUserId);
        return mWebServiceAccess.call(sendDataMap);
    }
}
