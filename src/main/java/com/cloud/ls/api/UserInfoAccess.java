/*
 * Calls GetEmployeeInfoByEeID on the information service and returns the reply string from
 * WebServiceAccessV2.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/**
 * 获取用户信息
 */
public class UserInfoAccess {
    private WebServiceAccessV2 mWebServiceAccess;

    public UserInfoAccess(){
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsInformationURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetEmployeeInfoByEeID";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL,nameSpace,methodName);
    }

    /**
     * Unlike the token-based calls nearby, this one sends only eeID and dbName, keyed with exactly
     * those names and case.
     */
    public String getUserInfo(String eeID,String dbName){
        HashMap<String,Object> params = new HashMap<>();
        params.put("eeID",eeID);
        params.put("dbName",dbName);
        return mWebServiceAccess.call(params);
    }
}
