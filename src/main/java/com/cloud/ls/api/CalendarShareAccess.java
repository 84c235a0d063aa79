/*
 * Calls the GetEmployeeForCalendarShare web method on the calendar share service, sending token,
 * entID and eeID, and returns the service's raw response string.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/**
 * Use CalendarShareAccess to get
 * the employees available for calendar sharing
 */
public class CalendarShareAccess {

    private WebServiceAccessV2 mWebServiceAccess;

    public CalendarShareAccess() {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsCalendarShareURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetEmployeeForCalendarShare";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    /**
     * The keys must match the web method's parameter names exactly, and the response comes back
     * unparsed.
     */
    public String access(String token, String entID, String eeID) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("entID", entID);
        params.put("eeID", eeID);
        return mWebServiceAccess.call(params);
    }
}
