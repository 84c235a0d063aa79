/*
 * Extends BaseApi with Volley requests that return a JSON array or a plain string, alongside the
 * inherited JSON object request. Two constructors append the parameter map to the inherited
 * strApiUrl as a query string; the plain one leaves the URL as BaseApi set it. arrayRequest and
 * strRequest store the listeners, build their request object on first use, tag it with the method
 * name and add it to the inherited request queue. Their default error listeners re-add the same
 * object to retry a bounded number of times.
 */
package com.cloud.ls.api;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.util.BaseApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebApi extends BaseApi {
	private JsonArrayRequest mJsonArrayRequest;
	private Response.Listener<JSONArray> mArrayListener;
	
	private StringRequest mStringRequest;
	private Response.Listener<String> mStringListener;

    private int requestType = 0;        //request 请求类型

	
	
	public WebApi(HashMap<String,Object> paraMap,String strMethod) {
		super(paraMap, strMethod);
	}
	
	public WebApi(HashMap<String,Object> paraMap,String strMethod,boolean singleParameter) {
		super(paraMap, strMethod);
		setApiUrl(paraMap);
	}

    public WebApi(HashMap<String,Object> paraMap,String strMethod,int requestType) {
        super(paraMap, strMethod);
        setApiUrl(paraMap);
        this.requestType = requestType;
    }
	
	/**
	 * Appends "?key=value&key=value" in the HashMap's iteration order, which is unspecified, and
	 * uses each value's toString form with no encoding. For example, {a=1, b=x} yields strApiUrl +
	 * "?a=1&b=x" or "?b=x&a=1", and an empty map leaves a trailing "?".
	 */
	private void setApiUrl(HashMap<String,Object> paraMap) {
		StringBuilder strBuild = new StringBuilder(strApiUrl);
		strBuild.append("?");
		int i=0;
		for(Map.Entry<String,Object> entry:paraMap.entrySet()) {
			// Only the first pair is written without a leading "&".
			if(i>0){
                strBuild.append("&").append(entry.getKey()).append("=").append(entry.getValue());
			}
			else{
                strBuild.append(entry.getKey()).append("=").append(entry.getValue());
			}
			i++;
		}
		strApiUrl = strBuild.toString().trim();
	}

	@Override
	public void request(Response.Listener<JSONObject> listener,
			Response.ErrorListener error) {
		super.request(listener, error);
	}

	@Override
	public void requestAgain() {
          super.requestAgain();
	}

	@Override
	public void cancleRequest() {
           super.cancleRequest();
	}

	@Override
	public RequestQueue getmRequestQueue() {
		return super.getmRequestQueue();
	}

	/**
	 * JSONArray的请求
	 */
	
	public void arrayRequest(Response.Listener<JSONArray> listener,Response.ErrorListener error){
	    if(strApiUrl!=null && !strApiUrl.isEmpty()){
	    	if(listener!=null){
	    		mArrayListener = listener;
	    	}
	    	else {
	    		mArrayListener = new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						GlobalVar.logger.i("arrayRequest response="+response);
					}
				};
			}
	    	
	    	if(error!=null){
	    		mErrorListener = error;
	    	}
	    	else {
	    		mErrorListener = new Response.ErrorListener() {
                    // The counter lives in this listener instance. If TRY_CONNECT_COUNT were 3,
                    // errors one to four (count 0 to 3) re-queue the request and the fifth only
                    // logs, which gives TRY_CONNECT_COUNT + 1 retries.
                    int count = 0;
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if(count++ > GlobalVar.TRY_CONNECT_COUNT){
							GlobalVar.logger.i("arrayRequest error="+volleyError.getMessage());
						}
						else {
							arrayRequestAgain();
						}
					}
				};
			}
			
	    	// The request is built only on the first call, so later calls re-queue the same object
	    	// with the URL and listeners it was built with.
	    	if(mJsonArrayRequest==null){
	    		mJsonArrayRequest = new JsonArrayRequest(strApiUrl,mArrayListener,mErrorListener);
	    	}
	    	// Tagging with strMethod lets Volley's cancelAll(tag) find this request.
	    	mJsonArrayRequest.setTag(strMethod);
		    mRequestQueue.add(mJsonArrayRequest);
	    }
	}
	
	/**
	 * Re-adds the existing request without rebuilding it and does nothing before the first
	 * arrayRequest has built one.
	 */
	public void arrayRequestAgain(){
		if(mJsonArrayRequest!=null){
			mRequestQueue.add(mJsonArrayRequest);
		}
	}
	
	
	/**
	 * Follows the same flow as arrayRequest but uses a StringRequest, which issues a GET and
	 * delivers the response body as a String.
	 */
	public void strRequest(Response.Listener<String> listener,Response.ErrorListener error){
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
				// mErrorListener is a single inherited field shared with arrayRequest, so the
				// latest call replaces the value; requests already built keep the listener they
				// were given.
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
							strRequestAgain();
						}
					}
				};
			}
			if(mStringRequest==null){
				mStringRequest = new StringRequest(strApiUrl,mStringListener, mErrorListener);
			}
			mStringRequest.setTag(strMethod);
			mRequestQueue.add(mStringRequest);
		}
	}
	
	/**
	 * Does nothing until strRequest has built mStringRequest.
	 */
	public void strRequestAgain(){
		if(mStringRequest!=null){
			mRequestQueue.add(mStringRequest);
		}
	}
}
