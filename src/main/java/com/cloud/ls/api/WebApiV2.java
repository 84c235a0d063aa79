/*
 * Variant of WebApi that sends JSON object, JSON array and string requests through
 * SingleRequestQueue, using the Context given at construction instead of the inherited
 * per-instance queue. It declares its own private request and listener fields, which hide the
 * same-named private ones in WebApi. As a result, WebApi's untagged arrayRequest and strRequest
 * and the tagged methods here each work on separate objects. Each tagged method stores listeners,
 * builds its request once and queues it under the caller's tag. Default error listeners retry
 * through the matching ...Again(tag) method with that same tag.
 */
package com.cloud.ls.api;

import android.content.Context;

import com.android.volley.Response;
import com.cloud.ls.api.volley.SingleRequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.cloud.ls.config.GlobalVar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * v2  使用单例RequestQueue
 */
public class WebApiV2 extends WebApi {
    /**
     * These are separate from WebApi's private fields of the same name; only the tag-taking
     * methods below read or write them.
     */
    private JsonArrayRequest mJsonArrayRequest;
    private Response.Listener<JSONArray> mArrayListener;

    private StringRequest mStringRequest;
    private Response.Listener<String> mStringListener;

    /**
     * Handed to SingleRequestQueue on every add and on every retry.
     */
    private Context context;

    /**
     * The JSON object request and its listener exist only here, for request(listener, error, tag).
     */
    protected JsonObjectRequest mJsonObjectRequest;
    protected Response.Listener<JSONObject> mResponseListener;

    public WebApiV2(HashMap<String,Object> paraMap,String strMethod,Context ctx){
        super(paraMap,strMethod);
        context = ctx;
    }

    public WebApiV2(HashMap<String,Object> paraMap,String strMethod,boolean singleParameter,Context ctx){
        // Calls the two-argument superclass constructor, which appends nothing, so the query
        // string is added exactly once, by this class's setApiUrl.
        super(paraMap,strMethod);
        setApiUrl(paraMap);
        context = ctx;
    }

    /**
     * Appends every pair followed by "&" and then drops the last character, so {a=1, b=x} gives
     * "?a=1&b=x&" and then "?a=1&b=x". Pair order follows HashMap iteration and values are not
     * encoded. The method is private, so it does not override WebApi's version.
     */
    private void setApiUrl(HashMap<String,Object> paraMap){
        StringBuilder strBuild = new StringBuilder(strApiUrl);
        strBuild.append("?");
        for(Map.Entry<String,Object> entry:paraMap.entrySet()){
            strBuild.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        strApiUrl = strBuild.toString().trim();
        // 去掉末尾多余的 "&"（无参数时为 "?"）
        strApiUrl = strApiUrl.substring(0,strApiUrl.length() - 1);
    }

    /**
     * Queues a JSON object request whose body is the inherited mJsonPara. Volley's
     * JsonObjectRequest uses POST when that body is non-null and GET when it is null.
     */
    public void request(final Response.Listener<JSONObject> listener, Response.ErrorListener error, final String tag){
        if(strApiUrl!=null && !strApiUrl.isEmpty()){
            if(listener!=null){
                mResponseListener = listener;
            }else{
                mResponseListener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        GlobalVar.logger.i("request response="+response);
                    }
                };
            }

            if(error!=null){
                mErrorListener = error;
            }else{
                mErrorListener = new Response.ErrorListener() {
                    // tag is captured as final, so each retry re-queues under the same tag. If
                    // TRY_CONNECT_COUNT were 3, four errors trigger retries and the fifth only
                    // logs.
                    int count = 0;
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(count++ > GlobalVar.TRY_CONNECT_COUNT){
                            GlobalVar.logger.i("request error="+error.getMessage());
                        }
                        else {
                            requestAgain(tag);
                        }
                    }
                };
            }
            // The request is built once, so later calls reuse it with its original URL, body and
            // listeners even if new listeners were just stored.
            if(mJsonObjectRequest == null){
                mJsonObjectRequest = new JsonObjectRequest(strApiUrl,mJsonPara,mResponseListener,mErrorListener);
            }
            SingleRequestQueue.addToRequestQueue(context,mJsonObjectRequest,tag);
        }
    }

    /**
     * Re-adds the already-built request under the given tag; it does nothing until request has run
     * with a non-empty URL.
     */
    public void requestAgain(String tag){
        if (mJsonObjectRequest!=null){
            SingleRequestQueue.addToRequestQueue(context,mJsonObjectRequest,tag);
        }
    }

    /**
     * JSON array counterpart of request. It uses this class's own mArrayListener and
     * mJsonArrayRequest, and a JsonArrayRequest built from just a URL issues a GET.
     */
    public void arrayRequest(Response.Listener<JSONArray> listener,Response.ErrorListener error,final String tag){
        if(strApiUrl!=null && !strApiUrl.isEmpty()){
            if(listener!=null){
                mArrayListener = listener;
            }else{
                mArrayListener = new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        GlobalVar.logger.i("arrayRequest response="+response);
                    }
                };
            }

            // mErrorListener is inherited and shared by all three tagged methods, so each call
            // overwrites the value the previous one stored.
            if(error!=null){
                mErrorListener = error;
            }else{
                mErrorListener = new Response.ErrorListener() {
                    int count = 0;
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(count++ > GlobalVar.TRY_CONNECT_COUNT){
                            GlobalVar.logger.i("arrayRequest error="+error.getMessage());
                        }
                        else {
                            arrayRequestAgain(tag);
                        }
                    }
                };
            }
            if(mJsonArrayRequest == null){
                mJsonArrayRequest = new JsonArrayRequest(strApiUrl,mArrayListener,mErrorListener);
            }
            SingleRequestQueue.addToRequestQueue(context,mJsonArrayRequest,tag);
        }
    }

    /**
     * Does nothing before arrayRequest has built mJsonArrayRequest.
     */
    public void arrayRequestAgain(String tag){
        if (mJsonArrayRequest!=null){
            SingleRequestQueue.addToRequestQueue(context,mJsonArrayRequest,tag);
        }
    }

    /**
     * String counterpart, whose response body reaches the stored listener as a String.
     */
    public void strRequest(Response.Listener<String> listener,Response.ErrorListener error,final String tag){
        if(strApiUrl!=null && !strApiUrl.isEmpty()){
            if(listener!=null){
                mStringListener = listener;
            }

            else {
                mStringListener = new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        GlobalVar.logger.i("strRequest response="+response);
                    }
                };
            }
            if(error!=null){
                mErrorListener = error;
            }
            else {
                mErrorListener = new Response.ErrorListener() {
                    int count = 0;
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if(count++ > GlobalVar.TRY_CONNECT_COUNT){
                            GlobalVar.logger.i("strRequest error="+volleyError.getMessage());
                        }
                        else {
                            strRequestAgain(tag);
                        }
                    }
                };
            }
            if(mStringRequest==null){
                mStringRequest = new StringRequest(strApiUrl,mStringListener, mErrorListener);
            }
            SingleRequestQueue.addToRequestQueue(context,mStringRequest,tag);
        }
    }

    /**
     * Does nothing until strRequest has built mStringRequest.
     */
    public void strRequestAgain(String tag){
        if(mStringRequest!=null){
            SingleRequestQueue.addToRequestQueue(context,mStringRequest,tag);
        }
    }
}
