/*
 * Sends a request to leave a discussion group to the ExitDiscussions method of the discussion
 * service. The constructor binds a WebServiceAccess to that method and registers this object as
 * its callback. exit() sends the request, and the success or failure callback becomes one
 * onExit(boolean, String) call on the listener. If no listener is set when a result arrives, the
 * result is dropped.
 */
package com.cloud.ls.api;

import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.listener.OnWebServiceCallListener;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * 退出讨论组
 */
public class DiscussionExit implements OnWebServiceCallListener {

	private Gson mGson = new Gson();
	private WebServiceAccess mWebServiceAccess;
	private OnDiscussionExitListener mListener;
	
	public DiscussionExit() {
		WSUrl mWsUrl = WSUrl.getInstance();
		String SERVER_URL = mWsUrl.wsDiscussionURL();
		String NAME_SPACE = "http://tempuri.org/";
		String DISCUSSION_EXIT = "ExitDiscussions";
		mWebServiceAccess = new WebServiceAccess(SERVER_URL, NAME_SPACE, DISCUSSION_EXIT);
		mWebServiceAccess.setOnCallListener(this);
	}
	
	public void setExitListener(OnDiscussionExitListener listener) {
		mListener = listener;
	}

	public void exit(String token, String discussId, String entEmId) {		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("discussId", discussId);
		params.put("entEmId", entEmId);
		mWebServiceAccess.call(params); //访问
	}
	
	@Override
	public void onWebServiceAccessSuccess(Object result) {		
		// The response text is read as a ReturnInfo and IsError is inverted, so true means the
		// exit succeeded; ErrorInfo is passed on in both cases.
		ReturnInfo ri = mGson.fromJson(result.toString(), ReturnInfo.class);
		if (mListener != null) {
			mListener.onExit(!ri.IsError, ri.ErrorInfo);
		}
	}
	
	@Override
	public void onWebServiceAccessFail(String errorInfo) {
		if (mListener != null) {
			mListener.onExit(false, errorInfo);
		}
	}
}
