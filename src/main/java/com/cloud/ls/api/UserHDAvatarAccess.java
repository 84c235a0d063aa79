/*
 * Calls GetUserHDAvatar on the information service with a token and employee id and returns
 * WebServiceAccessV2's string reply.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/**
 * 获取当前用户高清头像
 */
public class UserHDAvatarAccess {
    private WebServiceAccessV2 mWebServiceAccess;

    public UserHDAvatarAccess(){
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsInformationURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetUserHDAvatar";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL,nameSpace,methodName);
    }

    /**
     * A fresh parameter map is built on each call, so one instance can be reused for several
     * employees.
     */
    public String getUserHDAvatar(String token,String emId){
        HashMap<String,Object> params = new HashMap<>();
        params.put("token",token);
        params.put("emId",emId);
        return mWebServiceAccess.call(params);
    }
}
