/*
 * Looks up a question's detail by id through the GetQuestionDetailByID method at the question
 * service URL. It sends the same token and id keys as QuestionRecDetailAccess but to a different
 * method name.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class QuestionResponsibleDetailAccess {
    private WebServiceAccessV2 mWebServiceAccess;

    public QuestionResponsibleDetailAccess(){
        WSUrl url  = WSUrl.getInstance();
        String SERVER_URL = url.wsQustionURL();
        String nameSpace = url.NAME_SPACE;
        String methodName = "GetQuestionDetailByID";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String access(String token,String id){
        HashMap<String,Object> sendDataMap = new HashMap<String, Object>();
        sendDataMap.put("token",token);
        sendDataMap.put("id",id);
        return mWebServiceAccess.call(sendDataMap);
    }
}
