/*
 * Holds the callback for an API request. Each constructor fills one of the two listener fields and
 * leaves the other null.
 */
package com.cloud.ls.util;

import com.cloud.ls.ui.listener.OnJSONObjectListener;
import com.cloud.ls.ui.listener.OnResultListener;

import java.util.HashMap;

/**
 * @Title:基础Api请求
 */
public class BaseApiRequest {
    protected OnResultListener onResultListener;
    protected OnJSONObjectListener onJSONObjectListener;

    public BaseApiRequest(OnResultListener onListener)
    {
        onResultListener=onListener;
    }

    public BaseApiRequest(OnJSONObjectListener onJSONObjectListener)
    {
        this.onJSONObjectListener=onJSONObjectListener;
    }

    protected void request(HashMap<String, Object> maps)
    {
        // Only an empty, non-null map returns early here; the base body sends nothing for any
        // input.
        if(maps!=null && maps.isEmpty())
            return;
    }

}
