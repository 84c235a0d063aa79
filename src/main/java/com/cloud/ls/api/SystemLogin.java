/*
 * Logs in against the system login URL by calling the Login method of a WebServiceAccessV2 with
 * name, password and a forced flag, returning the service's reply string as is.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

public class SystemLogin {
    private WebServiceAccessV2 mWebServiceAccess;

    public SystemLogin() {
        WSUrl ws = WSUrl.getInstance();
        String SERVER_URL = ws.systemLoginURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "Login";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String login(String name, String pwd, int forced) {
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("name", name);
        // The pwd argument is sent under the key password.
        maps.put("password", pwd);
        maps.put("forced", forced);
        return mWebServiceAccess.call(maps);
    }
}
