/*
 * Single-method callback with no arguments, signalling a login result.
 */
package com.cloud.ls.ui.listener;

public interface OnLoginResultListener {
    void onLogin();
}
