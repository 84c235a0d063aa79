/*
 * Removes recent chat tips on the message web service by calling RemoveLastChatTips with the
 * token, entEmId and recId, and returns the reply string.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

//移除最近聊天提示
public class LastChatTipsRemove {
    private WebServiceAccessV2 mWebServiceAccess;

    public LastChatTipsRemove() {
        WSUrl _wsURL = WSUrl.getInstance();
        String SERVER_URL = _wsURL.wsMessageURL();
        String SERVER_NAMESPACE = "http://tempuri.org/";
        String SERVER_METHOD = "RemoveLastChatTips";

        // Unlike the key-target classes, this one uses the message service URL from WSUrl.
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, SERVER_NAMESPACE, SERVER_METHOD);
    }

    public String remove(String token, String entEmId, String recId) {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("token", token);
        parameters.put("entEmId", entEmId);
        parameters.put("recId", recId);

        return mWebServiceAccess.call(parameters);
    }
}
