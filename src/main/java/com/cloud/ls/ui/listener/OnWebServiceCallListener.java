/*
 * Callback contract reporting a web service call as an Object result or an error message.
 */
package com.cloud.ls.ui.listener;

public interface OnWebServiceCallListener {
    void onWebServiceAccessSuccess(Object result);

    void onWebServiceAccessFail(String errorMsg);
}
