/*
 * Deletes an offline task message through the callback-style WebServiceAccess rather than the V2
 * client: remove fires DeleteOfflineTaskMessage and returns nothing, and the outcome comes back
 * through this object's two listener methods, which forward it to the registered
 * OnMessageRemoveListener.
 */
package com.cloud.ls.api;

import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.listener.OnWebServiceCallListener;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * 移除任务消息
 */
public class TaskMessageRemove implements OnWebServiceCallListener {
    private Gson mGson;
    private WebServiceAccess mWebServiceAccess;
    /**
     * Receiver of the outcome; if none is set when a callback runs, the result is dropped.
     */
    private OnMessageRemoveListener mListener;

    public TaskMessageRemove() {
        mGson = new Gson();
        WSUrl ws = WSUrl.getInstance();
        String SERVER_URL = ws.wsMessageURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "DeleteOfflineTaskMessage";
        mWebServiceAccess = new WebServiceAccess(SERVER_URL, nameSpace, methodName);
        mWebServiceAccess.setOnCallListener(this);
    }

    public void setRemoveListener(OnMessageRemoveListener listener) {
        mListener = listener;
    }

    public void remove(String token, String recEmId, String recId) {
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("token", token);
        maps.put("entEmId", recEmId);
        maps.put("recId", recId);
        mWebServiceAccess.call(maps);
    }

    @Override
    public void onWebServiceAccessSuccess(Object result) {
        // The reply text is parsed as ReturnInfo, and success is the inverse of IsError, passed
        // along with ErrorInfo.
        ReturnInfo ri = mGson.fromJson(result.toString(), ReturnInfo.class);
        if (mListener != null) {
            mListener.onRemove(!ri.IsError, ri.ErrorInfo);
        }
    }

    @Override
    public void onWebServiceAccessFail(String errorInfo) {
        if (mListener != null) {
            // Failures report false together with the error text from the access layer.
            mListener.onRemove(false, errorInfo);
        }
    }
}
