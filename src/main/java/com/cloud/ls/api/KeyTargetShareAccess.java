/*
 * Asks the key-target service, through GetEmployeeForKeyTargetShare, for employees for key target
 * sharing. It sends the token, entID and eeID and returns the reply string unchanged.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

//获取关键过程指标共享人员信息
public class KeyTargetShareAccess {
    private WebServiceAccessV2 mWebServiceAccess;

    public KeyTargetShareAccess() {
        WSUrl _wsURL = WSUrl.getInstance();
        String SERVER_URL = _wsURL.wsKeyTargetURL();
        String SERVER_NAMESPACE = "http://tempuri.org/";
        String SERVER_METHOD = "GetEmployeeForKeyTargetShare";

        // Each instance is bound to this single endpoint and method at construction.
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, SERVER_NAMESPACE, SERVER_METHOD);
    }

    public String access(String token, String entID, String eeID) {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("token", token);
        parameters.put("entID", entID);
        parameters.put("eeID", eeID);

        return mWebServiceAccess.call(parameters);
    }
}
