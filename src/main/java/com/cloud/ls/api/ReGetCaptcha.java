/*
 * Asks the login service's ReGetCaptcha method for a new captcha for a given login name and
 * enterprise.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class ReGetCaptcha {
    private WebServiceAccessV2 mWebServiceAccess;

    public ReGetCaptcha(){
        WSUrl url = WSUrl.getInstance();
        String SERVER_URL = url.systemLoginURL();
        String nameSpace = url.NAME_SPACE;
        String methodName = "ReGetCaptcha";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    /**
     * Only loginName and entID are sent. There is no token key, unlike the other requests in this
     * package.
     */
    public String getCaptcha(String loginName,String entID){
        HashMap<String,Object> sendDataMap = new HashMap<>();
        sendDataMap.put("loginName",loginName);
        sendDataMap.put("entID",entID);
        return mWebServiceAccess.call(sendDataMap);
    }
}
