/*
 * Requests question classes from GetQuestionClass at the question service URL. The constructor
 * fixes the endpoint, and access sends the token, pid, enterprise and operator fields in one map.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class QuestionClassAccess {
    private WebServiceAccessV2 mWebServiceAccess;

    public QuestionClassAccess(){
        WSUrl url  = WSUrl.getInstance();
        String SERVER_URL = url.wsQustionURL();
        String nameSpace = url.NAME_SPACE;
        String methodName = "GetQuestionClass";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String access(String token,String pid, String entID, String operatorID, String operatorName){
        HashMap<String,Object> sendDataMap = new HashMap<String, Object>();
        sendDataMap.put("token",token);
        sendDataMap.put("pid",pid);
        // The keys entID and operatorID use a capital D and are put exactly as spelled here.
        sendDataMap.put("entID",entID);
        sendDataMap.put("operatorID",operatorID);
        sendDataMap.put("operatorName",operatorName);
        return mWebServiceAccess.call(sendDataMap);
    }
}
