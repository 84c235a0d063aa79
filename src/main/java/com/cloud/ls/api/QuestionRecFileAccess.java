/*
 * Lists the files attached to a question by calling GetQuestionFiles at the question service URL
 * with the token, the question id and the enterprise id. It returns the result string from call.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class QuestionRecFileAccess {
    private WebServiceAccessV2 mWebServiceAccess;

    public QuestionRecFileAccess(){
        WSUrl url  = WSUrl.getInstance();
        String SERVER_URL = url.wsQustionURL();
        String nameSpace = url.NAME_SPACE;
        String methodName = "GetQuestionFiles";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String access(String token,String id ,String entId){
        HashMap<String,Object> sendDataMap = new HashMap<String, Object>();
        sendDataMap.put("token",token);
        sendDataMap.put("id",id);
        sendDataMap.put("entId",entId);
        return mWebServiceAccess.call(sendDataMap);
    }
}
