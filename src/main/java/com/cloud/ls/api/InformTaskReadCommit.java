/*
 * Tells the temp-task web service that an inform task was read. It sends the token, task id and
 * employee id to CommitInformTempTaskRead and returns the service's reply string unchanged.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

//提交知会任务阅读信息
public class InformTaskReadCommit {

    private WebServiceAccessV2 mWebServiceAccess;

    public InformTaskReadCommit() {
        WSUrl _wsURL = WSUrl.getInstance();
        String SERVER_URL = _wsURL.wsTempTaskURL();
        String SERVER_NAMESPACE = "http://tempuri.org/";
        String SERVER_METHOD = "CommitInformTempTaskRead";

        // The endpoint and method are fixed at construction, so each instance calls only this one
        // method.
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, SERVER_NAMESPACE, SERVER_METHOD);
    }

    public String commit(String token, String id, String emId) {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("token", token);
        parameters.put("id", id);
        parameters.put("emId", emId);

        return mWebServiceAccess.call(parameters);
    }
}
