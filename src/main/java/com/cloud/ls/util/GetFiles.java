/*
 * Sends a JSON-array WebApi request for the given method and parameters and passes the response
 * text to the listener given at construction. It retries on errors and passes null once the
 * retries run out.
 */
package com.cloud.ls.util;

import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.listener.OnArrayResponseListener;

import java.util.HashMap;

import org.json.JSONArray;

public class GetFiles
{
    private OnArrayResponseListener filesResponseListener;

    public GetFiles(final OnArrayResponseListener listener)
    {
        this.filesResponseListener = listener;
    }

    protected void getFiles(final HashMap<String, Object> params, final String methodName)
    {
        final WebApi getFiles = new WebApi(params, methodName, true);
        Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>()
        {
            @Override
            public void onResponse(JSONArray response)
            {
                GlobalVar.logger.i("getFiles response=" + response);
                filesResponseListener.onResponse(response.toString());

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener()
        {
            // The counter lives in this listener, so each getFiles call has its own. With count++
            // > TRY_CONNECT_COUNT and a limit of 2, the first three errors retry and the fourth
            // gives up with null.
            int count = 0;

            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (count++ > GlobalVar.TRY_CONNECT_COUNT)
                {
                    filesResponseListener.onResponse(null);
                }
                else
                {
                    getFiles.arrayRequestAgain();
                }
            }
        };
        getFiles.arrayRequest(responseListener, errorListener);

    }
}
