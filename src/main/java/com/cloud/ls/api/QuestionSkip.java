/*
 * Skips a question through the SkipQuestion method at the question service URL, sending the token,
 * the question id, the eeid value and a reason. It returns what call gives back.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class QuestionSkip {
    private WebServiceAccessV2 mWebServiceAccess;

    public QuestionSkip(){
        WSUrl url  = WSUrl.getInstance();
        String SERVER_URL = url.wsQustionURL();
        String nameSpace = url.NAME_SPACE;
        String methodName = "SkipQuestion";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String skip(String token, String questionID, String eeid, String reason){
        HashMap<String,Object> sendDataMap = new HashMap<String, Object>();
        sendDataMap.put("token",token);
        // Keys are cased as written: questionID and eeid, not questionId as in QuestionAnswer.
        sendDataMap.put("questionID",questionID);
        sendDataMap.put("eeid",eeid);
        sendDataMap.put("reason",reason);
        return mWebServiceAccess.call(sendDataMap);
    }
}
