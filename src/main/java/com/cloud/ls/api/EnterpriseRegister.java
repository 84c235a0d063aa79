/*
 * Sends an enterprise registration through the EntRegister operation on the register endpoint
 * taken from WSUrl. The constructor binds endpoint, namespace and operation once in a
 * WebServiceAccessV2, and each register call builds a fresh parameter map and returns the call's
 * string result.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.bean.v2.Enterprise;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * 注册
 */
public class EnterpriseRegister {
    private Gson mGson = new Gson();
    private WebServiceAccessV2 mWebServiceAccess;

    public EnterpriseRegister() {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsRegisterURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "EntRegister";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String register(String token, Enterprise enterprise, String employeeID, int registerSelect, String registerWay) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);

        // The Enterprise bean goes out as one Gson JSON string rather than as separate fields, and
        // a null bean becomes the text null.
        params.put("enterprise", mGson.toJson(enterprise));
        params.put("employeeID", employeeID);
        params.put("registerSelect", registerSelect);
        params.put("registerWay", registerWay);
        return mWebServiceAccess.call(params);
    }

}
