/*
 * Sends an employee ID and a list of viewer IDs to the AddMapShare web method and returns the raw
 * response string.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class AddMapShare {

    private WebServiceAccessV2 mWebServiceAccess;
    private Gson mGson;

    public AddMapShare() {
        mGson = new Gson();
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.moveMapShare();
        String nameSpace = "http://tempuri.org/";
        String methodName = "AddMapShare";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String add(String token, String eeID, ArrayList<String> viewerIdList) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("eeID", eeID);
        // The viewer list travels as one JSON array string, such as ["a","b"], not as separate
        // parameters.
        params.put("viewerIds", mGson.toJson(viewerIdList));
        return mWebServiceAccess.call(params);
    }
}
