/*
 * Saves a tips text for the given eeID through the SaveTips method at the tips service URL. The
 * constructor binds the endpoint once, and savetips sends token, tips and eeID in one map.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class SaveTips {
    private WebServiceAccessV2 mWebServiceAccess;

    public SaveTips(){
        WSUrl url  = WSUrl.getInstance();
        String SERVER_URL = url.wsTipsURL();
        String nameSpace = url.NAME_SPACE;
        String methodName = "SaveTips";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String savetips(String token, String tips,String eeID){
        HashMap<String,Object> sendDataMap = new HashMap<String, Object>();
        sendDataMap.put("token",token);
        sendDataMap.put("tips",tips);
        sendDataMap.put("eeID",eeID);
        return mWebServiceAccess.call(sendDataMap);
    }
}
