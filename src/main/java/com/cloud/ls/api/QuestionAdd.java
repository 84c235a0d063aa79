/*
 * Saves a question record through the SaveQuestion method at the question service URL, sending the
 * token and the record serialized to JSON.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.bean.QuestionRec;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.HashMap;

public class QuestionAdd {
    private WebServiceAccessV2 mWebServiceAccess;

    /**
     * One Gson instance is kept per object and reused by every access call, not created per
     * request.
     */
    private Gson mGson = new Gson();

    public QuestionAdd(){
        WSUrl url  = WSUrl.getInstance();
        String SERVER_URL = url.wsQustionURL();
        String nameSpace = url.NAME_SPACE;
        String methodName = "SaveQuestion";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String access(String token, QuestionRec questionRec){
        HashMap<String,Object> sendDataMap = new HashMap<String, Object>();
        sendDataMap.put("token",token);
        sendDataMap.put("questionRec",mGson.toJson(questionRec));
        return mWebServiceAccess.call(sendDataMap);
    }
}
