/*
 * Fetches one key target's detail by id through callbacks. access sends the request,
 * WebServiceAccess reports back to this class, and this class turns the reply into a
 * KeyTargetDetailModel for the registered listener.
 */
package com.cloud.ls.api;

import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.listener.OnWebServiceCallListener;
import com.google.gson.Gson;

import java.util.HashMap;

//获取过程目标明细
public class KeyTargetDetailAccess implements OnWebServiceCallListener {
    private WebServiceAccess mWebServiceAccess;
    private Gson mGson = new Gson();
    private OnKeyTargetDetailAccessListener mListener;

    public KeyTargetDetailAccess() {
        WSUrl _wsURL = WSUrl.getInstance();
        String SERVER_URL = _wsURL.wsKeyTargetURL();
        String SERVER_NAMESPACE = "http://tempuri.org/";
        String SERVER_METHOD = "GetKeyTargetDetail";

        mWebServiceAccess = new WebServiceAccess(SERVER_URL, SERVER_NAMESPACE, SERVER_METHOD);
        // Registering itself here is what routes the service outcome into the two callback methods
        // below.
        mWebServiceAccess.setOnCallListener(this);
    }

    public void setAccessListener(OnKeyTargetDetailAccessListener listener) {
        mListener = listener;
    }

    public void access(String token, String id) {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("token", token);
        parameters.put("id", id);

        mWebServiceAccess.call(parameters);
    }

    @Override
    public void onWebServiceAccessSuccess(Object result) {
        // The reply is parsed from its toString form. The listener gets the model with a null
        // error on success, or a null model with the error text on failure. Nothing is delivered
        // while no listener is set.
        KeyTargetDetailModel model = mGson.fromJson(result.toString(), KeyTargetDetailModel.class);
        if (mListener != null)
            mListener.onAccess(model, null);
    }

    @Override
    public void onWebServiceAccessFail(String errorInfo) {
        if (mListener != null)
            mListener.onAccess(null, errorInfo);
    }
}
