/*
 * Asks the tools service's GetLastVersionNo method for the latest version number and returns the
 * raw response string.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class CheckAppUpdate {

    private WebServiceAccessV2 mWebServiceAccess;

    public CheckAppUpdate() {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsLtoolsURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetLastVersionNo";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }


    public String check() {
        HashMap<String, Object> params = new HashMap<>();
        // sysType is always sent as 1; the caller cannot choose another value.
        params.put("sysType", 1);
        return mWebServiceAccess.call(params);
    }
}
