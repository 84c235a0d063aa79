/*
 * Loads file records for a record id and delivers them to a listener rather than returning them.
 * Each access method builds a WebServiceAccess for its own operation, registers this object as
 * callback and sends the call, and the callbacks below turn the outcome into a list or an error
 * text. Set the listener first, since outcomes arriving while it is null are dropped.
 */
package com.cloud.ls.api;

import com.cloud.ls.bean.Files;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.listener.OnFilesAccessListener;
import com.cloud.ls.ui.listener.OnWebServiceCallListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 获取文件信息
 */
public class FilesAccess implements OnWebServiceCallListener {
    private OnFilesAccessListener mListener;
    private WebServiceAccess mWebServiceAccess;
    private Gson mGson = new Gson();

    public FilesAccess() {

    }

    public void setAccessListener(OnFilesAccessListener listener) {
        mListener = listener;
    }

    public void accessFiles(String token, String recId, String entId) {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsFilesURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetFilesByRecID";
        // A new accessor per call replaces the field, so only the latest request's accessor is
        // held, while both operations report to the same callbacks.
        mWebServiceAccess = new WebServiceAccess(SERVER_URL, nameSpace, methodName);
        mWebServiceAccess.setOnCallListener(this);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("recId", recId);
        params.put("entId", entId);
        mWebServiceAccess.call(params);
    }

    public void accessTempFiles(String token, String recId) {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsFilesURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetTempFilesByRecID";
        mWebServiceAccess = new WebServiceAccess(SERVER_URL, nameSpace, methodName);
        mWebServiceAccess.setOnCallListener(this);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("recId", recId);
        mWebServiceAccess.call(params);
    }

    @Override
    public void onWebServiceAccessSuccess(Object result) {
        // The result text is read as a JSON array and its elements are copied in order, so two
        // entries give a two-element list.
        Files[] filesArr = mGson.fromJson(result.toString(), Files[].class);
        ArrayList<Files> filesList = new ArrayList<Files>();
        for (Files f : filesArr) {
            filesList.add(f);
        }
        // The listener gets (list, null) on success and (null, error text) on failure.
        if (mListener != null)
            mListener.onAccess(filesList, null);
    }

    @Override
    public void onWebServiceAccessFail(String errorInfo) {
        if (mListener != null)
            mListener.onAccess(null, errorInfo);
    }
}
