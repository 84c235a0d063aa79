/*
 * Adds viewers to key target sharing through AddKeyTargetShare. It sends the token, the employee
 * id and the viewer id list, and returns the service's reply string.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

//关键过程指标共享人员新增操作
public class KeyTargetShareAdd {
    private WebServiceAccessV2 mWebServiceAccess;
    private Gson mGson = new Gson();

    public KeyTargetShareAdd() {
        WSUrl _wsURL = WSUrl.getInstance();
        String SERVER_URL = _wsURL.wsKeyTargetURL();
        String SERVER_NAMESPACE = "http://tempuri.org/";
        String SERVER_METHOD = "AddKeyTargetShare";

        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, SERVER_NAMESPACE, SERVER_METHOD);
    }

    public String add(String token, String eeID, ArrayList<String> viewerIdList) {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("token", token);
        parameters.put("eeID", eeID);
        // The list goes out as a Gson JSON array string under viewerIds. For example, ids a and b
        // become ["a","b"], and an empty list becomes [].
        parameters.put("viewerIds", mGson.toJson(viewerIdList));

        return mWebServiceAccess.call(parameters);
    }
}
