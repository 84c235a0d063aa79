/*
 * Calls GetProjectPeripheral on the project endpoint for one project id. The operation is bound
 * once in the constructor, and access sends the token and project id and returns the call's string
 * result without parsing it.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class ExternalPersonnelAccess {
    private WebServiceAccessV2 mWebServiceAccess;

    public ExternalPersonnelAccess() {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsProjectURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetProjectPeripheral";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String access(String token, String projectId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("projectId", projectId);
        return mWebServiceAccess.call(params);
    }
}
