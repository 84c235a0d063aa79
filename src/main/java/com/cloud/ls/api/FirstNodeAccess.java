/*
 * Lists first-node entries for one user on one execution date via GetFirstNodeListByExecDate on
 * the task endpoint and returns the call's string result.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class FirstNodeAccess {
    private WebServiceAccessV2 mWebServiceAccess;

    public FirstNodeAccess() {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsTaskURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetFirstNodeListByExecDate";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String access(String token, String entUserId, String execDate) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        // The caller's entUserId is sent under the key eeID, not entUserId.
        params.put("eeID", entUserId);
        params.put("execDate", execDate);
        return mWebServiceAccess.call(params);
    }
}
