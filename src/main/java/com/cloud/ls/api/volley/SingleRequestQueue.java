package com.cloud.ls.api.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley queue for the process, created on the first add. Requests are tagged so that a
 * screen can cancel its own requests when it goes away.
 */
public class SingleRequestQueue {
    private static RequestQueue mRequestQueue;

    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (mRequestQueue == null) {
            // The application context, so the queue does not hold on to an activity.
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Sets tag on the request and queues it. Adding a request that is already queued sends it
     * again.
     */
    public static void addToRequestQueue(Context context, Request request, String tag) {
        request.setTag(tag);
        getRequestQueue(context).add(request);
    }

    /**
     * Cancels every queued or running request tagged tag; their listeners are not called. Does
     * nothing before the first add.
     */
    public static void removeRequestQueueForTag(String tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
