/*
 * Deletes offline chat messages through the DeleteOfflineChatMessage web method and reports the
 * outcome through callbacks. The constructor registers this object as the call listener, and
 * remove sends the request. The two callbacks then turn the reply into a success flag and a
 * message for an optional OnMessageRemoveListener.
 */
package com.cloud.ls.api;

import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.listener.OnWebServiceCallListener;
import com.google.gson.Gson;

import java.util.HashMap;

public class ChatMessageRemove implements OnWebServiceCallListener {

    private WebServiceAccess mWebServiceAccess;
    private OnMessageRemoveListener mListener;
    private Gson mGson;

    public ChatMessageRemove() {
        mGson = new Gson();
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsMessageURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "DeleteOfflineChatMessage";
        mWebServiceAccess = new WebServiceAccess(SERVER_URL, nameSpace, methodName);
        mWebServiceAccess.setOnCallListener(this);

    }

    public void setRemoveListener(OnMessageRemoveListener listener) {
        mListener = listener;
    }

    /**
     * Returns nothing; the result arrives in one of the two callbacks below.
     */
    public void remove(String token, String entEmId, String receiverId, boolean isGroup) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("entEmId", entEmId);
        params.put("receiverId", receiverId);
        params.put("isGroup", isGroup);
        mWebServiceAccess.call(params);
    }

    @Override
    public void onWebServiceAccessSuccess(Object result) {
        // The reply is parsed as ReturnInfo, and success is the inverse of its IsError flag.
        ReturnInfo ri = mGson.fromJson(result.toString(), ReturnInfo.class);
        if (mListener != null) {
            mListener.onRemove(!ri.IsError, ri.ErrorInfo);
        }
    }

    @Override
    public void onWebServiceAccessFail(String errorInfo) {
        // If no listener is set, a failure is dropped silently.
        if (mListener != null) {
            mListener.onRemove(false, errorInfo);
        }
    }
}
