/*
 * Single-method callback receiving a response already parsed as an org.json JSONObject.
 */
package com.cloud.ls.ui.listener;

import org.json.JSONObject;

public interface OnJSONObjectListener {
    void onResponse(JSONObject jsonObject);
}
