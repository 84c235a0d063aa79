/*
 * Requests one page of customers with their contacts from GetCustomerAndContacts, sending paging
 * values, employee IDs, entID, the customer-manager flag and a name, and returns the raw response
 * string.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Use ContactsAccess to get
 * customers and their contacts
 */

public class ContactsAccess {

    private WebServiceAccessV2 mWebServiceAccess;

    public ContactsAccess() {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsCustomerURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetCustomerAndContacts";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String access(String token, int pageIndex, int pageSize, String eeID, ArrayList<String> eeIDs, String entID, boolean isCustomerManager, String name) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        // pageIndex and pageSize are passed through unchanged.
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        params.put("eeID", eeID);
        // The ID list is sent as a JSON array string built by a fresh Gson, and a null list
        // becomes the text null.
        params.put("eeIDs", (new Gson()).toJson(eeIDs));
        params.put("entID", entID);
        params.put("isCustomerManager", isCustomerManager);
        params.put("name", name);
        return mWebServiceAccess.call(params);
    }
}
