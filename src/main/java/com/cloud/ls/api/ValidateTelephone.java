/*
 * Submits a phone verification to the ValidateTelephone operation at the system login URL and
 * returns the raw reply string.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/**
 * 验证手机号
 */
public class ValidateTelephone {
    private WebServiceAccessV2 mWebServiceAccess;

    public ValidateTelephone(){
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.systemLoginURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "ValidateTelephone";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL,nameSpace,methodName);
    }

    /**
     * entId, acceptorNo and captcha are sent under those exact keys, and no token parameter is
     * included; the reply is passed back unparsed.
     */
    public String validate(String entId,String acceptorNo,String captcha){
        HashMap<String,Object> params = new HashMap<>();
        params.put("entId",entId);
        params.put("acceptorNo",acceptorNo);
        params.put("captcha",captcha);
        return mWebServiceAccess.call(params);
    }
}
