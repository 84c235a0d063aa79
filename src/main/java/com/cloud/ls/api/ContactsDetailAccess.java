/*
 * Sends a token and a contact ID to the customer service's GetCustomerContactsByIDA method and
 * hands back the response string unparsed.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/**
 * Use ContactsDetailAccess to get
 * a customer contact by its ID
 */

public class ContactsDetailAccess {

    private WebServiceAccessV2 mWebServiceAccess;

    public ContactsDetailAccess() {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsCustomerURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetCustomerContactsByIDA";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    /**
     * The response is returned exactly as call gives it, so parsing is left to the caller.
     */
    public String access(String token, String contactsID) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("contactsID", contactsID);
        return mWebServiceAccess.call(params);
    }
}
