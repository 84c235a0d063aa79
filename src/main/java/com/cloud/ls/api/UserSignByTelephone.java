/*
 * Performs phone-number sign-in through the UserSignByTelephone operation at the system login URL
 * and returns the raw string reply.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/**
 * 手机登陆
 */
public class UserSignByTelephone {
    private WebServiceAccessV2 mWebServiceAccess;

    public UserSignByTelephone(){
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.systemLoginURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "UserSignByTelephone";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL,nameSpace,methodName);
    }

    /**
     * tel, entId and password go into the map as given, and the reply of WebServiceAccessV2.call
     * is returned without parsing.
     */
    public String login(String tel,String entId,String password){
        HashMap<String,Object> params = new HashMap<>();
        params.put("tel",tel);
        params.put("entId",entId);
        params.put("password",password);
        return mWebServiceAccess.call(params);
    }
}
