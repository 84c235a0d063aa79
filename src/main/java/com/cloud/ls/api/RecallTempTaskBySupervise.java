/*
 * Recalls a temporary task through RecallTempTaskBySupervise at the temp-task service URL. It
 * sends both the executor and the acting user, along with the task and a reason.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class RecallTempTaskBySupervise {

    private WebServiceAccessV2 mWebServiceAccess;

    public RecallTempTaskBySupervise(){
        WSUrl url = WSUrl.getInstance();
        String SERVER_URL = url.wsTempTaskURL();
        String nameSpace = url.NAME_SPACE;
        String methodName = "RecallTempTaskBySupervise";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }
    /**
     * Here executorEntUserId goes under executorId and entUserId under entUserId, whereas the
     * sponsor variant puts the executor under entUserId. Swapping the two arguments swaps the
     * users the request names.
     */
    public String recallTempTask(String token, String id,String tempTaskId,String executorEntUserId,String entUserId,String reason){
        HashMap<String,Object> sendDataMap = new HashMap<String, Object>();
        sendDataMap.put("token",token);
        sendDataMap.put("id",id);
        sendDataMap.put("taskId",tempTaskId);
        sendDataMap.put("executorId",executorEntUserId);
        sendDataMap.put("entUserId",entUserId);
        sendDataMap.put("reason",reason);
        return mWebServiceAccess.call(sendDataMap);
    }
}
