/*
 * Single-method callback, OnResult, receiving a status string.
 */
package com.cloud.ls.ui.listener;

public interface OnResultListener {
    void OnResult(String status);
}
