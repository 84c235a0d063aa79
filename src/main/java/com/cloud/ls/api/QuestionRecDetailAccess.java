/*
 * Fetches the detail of one question record by id through GetQuestionRecDetail at the question
 * service URL. It uses an endpoint bound once in the constructor and a fresh two-key map for each
 * access call.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class QuestionRecDetailAccess {
    private WebServiceAccessV2 mWebServiceAccess;

    public QuestionRecDetailAccess(){
        WSUrl url  = WSUrl.getInstance();
        String SERVER_URL = url.wsQustionURL();
        String nameSpace = url.NAME_SPACE;
        String methodName = "GetQuestionRecDetail";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String access(String token,String id){
        HashMap<String,Object> sendDataMap = new HashMap<String, Object>();
        sendDataMap.put("token",token);
        sendDataMap.put("id",id);
        return mWebServiceAccess.call(sendDataMap);
    }
}
