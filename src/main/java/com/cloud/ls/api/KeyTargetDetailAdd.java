/*
 * Adds a key target detail with its results through AddKeyTargetDetail and reports the outcome to
 * a listener as a success flag plus error text. Both objects are sent as Gson JSON strings.
 * WebServiceAccess calls back into this class, which reads the reply.
 */
package com.cloud.ls.api;

import com.cloud.ls.bean.KeyTargetDetail;
import com.cloud.ls.bean.KeyTargetResult;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.listener.OnWebServiceCallListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

//过程目标明细新增
public class KeyTargetDetailAdd implements OnWebServiceCallListener {
    private WebServiceAccess mWebServiceAccess;
    private Gson mGson = new Gson();
    private OnKeyTargetDetailAddListener mListener;

    public KeyTargetDetailAdd() {
        WSUrl _wsURL = WSUrl.getInstance();
        String SERVER_URL = _wsURL.wsKeyTargetURL();
        String SERVER_NAMESPACE = "http://tempuri.org/";
        String SERVER_METHOD = "AddKeyTargetDetail";

        mWebServiceAccess = new WebServiceAccess(SERVER_URL, SERVER_NAMESPACE, SERVER_METHOD);
        mWebServiceAccess.setOnCallListener(this);
    }

    public void setAddListener(OnKeyTargetDetailAddListener listener) {
        mListener = listener;
    }

    public void add(String token, KeyTargetDetail keyTargetDetail, ArrayList<KeyTargetResult> keyTargetResults) {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("token", token);
        // The keys keyTargetDetail and keyTargetResults name the server's parameters. Both values
        // carry JSON text, not objects.
        parameters.put("keyTargetDetail", mGson.toJson(keyTargetDetail));
        parameters.put("keyTargetResults", mGson.toJson(keyTargetResults));

        mWebServiceAccess.call(parameters);
    }

    @Override
    public void onWebServiceAccessSuccess(Object result) {
        // The reply is read as a ReturnInfo and IsError is inverted, so IsError false becomes
        // onAdd(true, ErrorInfo). A failed call gives onAdd(false, errorInfo). Nothing is reported
        // while no listener is set.
        ReturnInfo ri = mGson.fromJson(result.toString(), ReturnInfo.class);
        if (mListener != null)
            mListener.onAdd(!ri.IsError, ri.ErrorInfo);
    }

    @Override
    public void onWebServiceAccessFail(String errorInfo) {
        if (mListener != null)
            mListener.onAdd(false, errorInfo);
    }
}
