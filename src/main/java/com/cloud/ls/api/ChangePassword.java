/*
 * Sends an employee ID with the current and new passwords to the ChangePassword method of the
 * information service and returns the raw response string.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class ChangePassword {

    private WebServiceAccessV2 mWebServiceAccess;

    public ChangePassword() {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsInformationURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "ChangePassword";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    /**
     * The passwords go into the parameter map as given; nothing is checked or transformed here.
     */
    public String changePassword(String eeID, String originalPassword, String newPassword) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("eeID", eeID);
        params.put("originalPassword", originalPassword);
        params.put("newPassword", newPassword);
        return mWebServiceAccess.call(params);
    }
}
