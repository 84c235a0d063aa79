/*
 * Recalls a temporary task through the RecallTempTaskBySponsor method at the temp-task service
 * URL. The constructor binds the endpoint, and recallTempTask builds one new map per call.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/**
 * 主持人撤回操作的相关服务接口。
 */
public class RecallTempTaskBySponsor {

    private WebServiceAccessV2 mWebServiceAccess;

    public RecallTempTaskBySponsor(){
        WSUrl url = WSUrl.getInstance();
        String SERVER_URL = url.wsTempTaskURL();
        String nameSpace = url.NAME_SPACE;
        String methodName = "RecallTempTaskBySponsor";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }
    /**
     * Parameter names and keys differ: tempTaskId is sent as taskId and executorEntUserId as
     * entUserId. The executor is therefore the only user id in this request.
     */
    public String recallTempTask(String token, String id,String tempTaskId,String executorEntUserId,String reason){
        HashMap<String,Object> sendDataMap = new HashMap<String, Object>();
        sendDataMap.put("token",token);
        sendDataMap.put("id",id);
        sendDataMap.put("taskId",tempTaskId);
        sendDataMap.put("entUserId",executorEntUserId);
        sendDataMap.put("reason",reason);
        return mWebServiceAccess.call(sendDataMap);
    }
}
