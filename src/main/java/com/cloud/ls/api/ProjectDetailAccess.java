/*
 * Wraps the GetProjectDetail_v2 method at the project service URL: the constructor binds one
 * WebServiceAccessV2 to that URL, namespace and method name. Each access call then reuses it with
 * a new argument map.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class ProjectDetailAccess {
    private WebServiceAccessV2 mWebServiceAccess;

    public ProjectDetailAccess(){
        WSUrl url = WSUrl.getInstance();
        String SERVER_URL = url.wsProjectURL();
        String nameSpace = url.NAME_SPACE;
        String methodName = "GetProjectDetail_v2";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    /**
     * All five keys are put even when an argument is null. The update flag is boxed to a Boolean
     * before it goes into the map.
     */
    public String access(String token, String id,String entId, String emId,boolean update){
        HashMap<String,Object> sendDataMap = new HashMap<String, Object>();
        sendDataMap.put("token",token);
        sendDataMap.put("id",id);
        sendDataMap.put("entId",entId);
        sendDataMap.put("emId",emId);
        sendDataMap.put("update",update);
        return mWebServiceAccess.call(sendDataMap);
    }

}
