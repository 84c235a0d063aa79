/*
 * Callback contract with an integer percentage progress update and a final string response.
 */
package com.cloud.ls.ui.listener;

public interface OnResponseListener {
    void onProgressUpdate(int percentage);

    void onResponse(String response);
}
