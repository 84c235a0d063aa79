/*
 * Single-method callback receiving a response delivered as one string.
 */
package com.cloud.ls.ui.listener;

public interface OnArrayResponseListener {
    void onResponse(String response);
}
