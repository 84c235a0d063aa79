/*
 * Creates a key target through AddKeyTarget. It serialises the detail object and the result list
 * to JSON with Gson and sends them with the year, index, operator and name. The reply string is
 * returned as is.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.bean.KeyTargetDetailV2;
import com.cloud.ls.bean.KeyTargetResult;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

//新增过程目标信息
public class KeyTargetAdd {
    private Gson mGson = new Gson();
    private WebServiceAccessV2 mWebServiceAccess;

    public KeyTargetAdd() {
        WSUrl _wsURL = WSUrl.getInstance();
        String SERVER_URL = _wsURL.wsKeyTargetURL();
        String SERVER_NAMESPACE = "http://tempuri.org/";
        String SERVER_METHOD = "AddKeyTarget";

        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, SERVER_NAMESPACE, SERVER_METHOD);
    }

    public String add(String token, KeyTargetDetailV2 detail,
                      ArrayList<KeyTargetResult> results, int year,
                      int index, String operatorID, String name) {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("token", token);
        // The detail and the results travel as JSON text under the keys "detail" and "result", not
        // as objects. The singular "result" key differs from the list argument's name.
        parameters.put("detail", mGson.toJson(detail));
        parameters.put("result", mGson.toJson(results));
        parameters.put("year", year);
        parameters.put("index", index);
        parameters.put("operatorID", operatorID);
        parameters.put("name", name);

        return mWebServiceAccess.call(parameters);
    }
}
