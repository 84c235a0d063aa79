package com.cloud.ls.api.v2;

import java.util.HashMap;

/**
 * One SOAP method at one service URL, namespace http://tempuri.org/. request() returns what
 * WebServiceAccessV2.call() returns: the result text, "SoapFault", or null.
 */
public class WebServiceRequest {
    private static final String NAME_SPACE = "http://tempuri.org/";
    private WebServiceAccessV2 mWebServiceAccess;

    /**
     * Any null or empty argument leaves mWebServiceAccess null, and both request overloads then
     * return null without calling the service.
     */
    public WebServiceRequest(String SERVER_URL, String methodName) {
        if (SERVER_URL == null || SERVER_URL.isEmpty() || methodName == null || methodName.isEmpty())
            return;

        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, NAME_SPACE, methodName);
    }

    public String request(HashMap<String, Object> params) {
        String result = null;
        if (params != null && mWebServiceAccess != null) {
            result = mWebServiceAccess.call(params);
        }
        return result;
    }

    /**
     * @param isLongTimeOut true for uploads, which need the long time-out
     */
    public String request(HashMap<String, Object> params, boolean isLongTimeOut) {
        String result = null;
        if (params != null && mWebServiceAccess != null) {
            result = mWebServiceAccess.call(params, isLongTimeOut);
        }
        return result;
    }
}
