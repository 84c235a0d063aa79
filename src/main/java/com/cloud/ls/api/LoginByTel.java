/*
 * Performs a phone-number login against the system login service. It sends tel, entId, password
 * and forced to LoginByTel and returns the service's reply string without parsing it.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class LoginByTel {
    private WebServiceAccessV2 mWebServiceAccess;

    public LoginByTel(){
        WSUrl _wsURL = WSUrl.getInstance();
        String SERVER_URL = _wsURL.systemLoginURL();
        String SERVER_NAMESPACE = "http://tempuri.org/";
        String SERVER_METHOD = "LoginByTel";

        // The endpoint and method are fixed here, and login may be called repeatedly on one
        // instance with different credentials.
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, SERVER_NAMESPACE, SERVER_METHOD);
    }

    public String login(String tel, String entId, String password, int forced){
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        parameters.put("tel", tel);
        parameters.put("entId", entId);
        parameters.put("password", password);
        parameters.put("forced", forced);

        return mWebServiceAccess.call(parameters);
    }
}
