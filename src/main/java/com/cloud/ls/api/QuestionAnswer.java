/*
 * Submits an answer to a question through AnswerQuestion at the question service URL. The answer
 * method puts its five string arguments under matching keys and returns the call result.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class QuestionAnswer {

    private WebServiceAccessV2 mWebServiceAccess;

    public QuestionAnswer(){
        WSUrl url  = WSUrl.getInstance();
        String SERVER_URL = url.wsQustionURL();
        String nameSpace = url.NAME_SPACE;
        String methodName = "AnswerQuestion";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    /**
     * All five keys are put even when a value is null. The tag string is passed through as given,
     * with no checking here.
     */
    public String answer(String token, String questionId, String answer, String operatorId, String tag){
        HashMap<String,Object> sendDataMap = new HashMap<String, Object>();
        sendDataMap.put("token",token);
        sendDataMap.put("questionId",questionId);
        sendDataMap.put("answer",answer);
        sendDataMap.put("operatorId",operatorId);
        sendDataMap.put("tag",tag);
        return mWebServiceAccess.call(sendDataMap);
    }
}
