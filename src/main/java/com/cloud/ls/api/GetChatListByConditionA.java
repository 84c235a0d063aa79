/*
 * Fetches a chat list through a WebApi for the GetChatListByConditionA operation and reports to
 * the inherited result listener: the response JSON as text on success, or null once repeated
 * errors pass the retry limit.
 */
package com.cloud.ls.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.listener.OnResultListener;
import com.cloud.ls.util.BaseApiRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class GetChatListByConditionA extends BaseApiRequest {
    public GetChatListByConditionA(OnResultListener onResultListener) {
        super(onResultListener);
    }

    @Override
    public void request(HashMap<String, Object> maps) {
        super.request(maps);
        // Declared final so the anonymous error listener can call requestAgain on this same
        // WebApi.
        final WebApi getChatListByConditionA = new WebApi(maps, "GetChatListByConditionA");
        Response.Listener<JSONObject> resonseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onResultListener.OnResult(response.toString());
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            int count = 0;

            // retries the request until TRY_CONNECT_COUNT is exceeded, then reports null
            @Override
            public void onErrorResponse(VolleyError error) {
                // count is read before it is incremented, and a new counter comes with each
                // request call: with a limit of 3, failures seen at counts 0 to 3 resend and the
                // fifth failure reports null.
                if (count++ > GlobalVar.TRY_CONNECT_COUNT)
                    onResultListener.OnResult(null);
                else {
                    getChatListByConditionA.requestAgain();
                }
            }
        };
        getChatListByConditionA.request(resonseListener, errorListener);
    }
}
