/*
 * Dissolves a discussion group through the RemoveDiscussions method of the discussion service. The
 * constructor binds a WebServiceAccess to that method and makes this object its callback. remove()
 * sends the request, and either callback becomes one onRemove(boolean, String) call on the
 * listener from setRemoveListener. A result is dropped when that listener is null.
 */
package com.cloud.ls.api;

import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.listener.OnWebServiceCallListener;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * 解散讨论组
 */
public class DiscussionRemove implements OnWebServiceCallListener {

	private Gson mGson = new Gson();
	private WebServiceAccess mWebServiceAccess;
	private OnDiscussionRemoveListener mListener;
	
	public DiscussionRemove() {
		WSUrl mWsUrl = WSUrl.getInstance();
		String SERVER_URL = mWsUrl.wsDiscussionURL();
		String NAME_SPACE = "http://tempuri.org/";
		String DISCUSSION_REVOME = "RemoveDiscussions";
		mWebServiceAccess = new WebServiceAccess(SERVER_URL, NAME_SPACE, DISCUSSION_REVOME);
		mWebServiceAccess.setOnCallListener(this);
	}
	
	public void setRemoveListener(OnDiscussionRemoveListener listener) {
		mListener = listener;
	}

	public void remove(String token, String discussId, String memberId, String entEmId) {		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("discussId", discussId);
		// A single memberId string is sent here, unlike DiscussionMemberRemove, which sends a JSON
		// list.
		params.put("memberId", memberId);
		params.put("entEmId", entEmId);
		mWebServiceAccess.call(params); //访问
	}
	
	@Override
	public void onWebServiceAccessSuccess(Object result) {		
		// The response is parsed as ReturnInfo; onRemove gets !IsError together with ErrorInfo.
		ReturnInfo ri = mGson.fromJson(result.toString(), ReturnInfo.class);
		if (mListener != null) {
			mListener.onRemove(!ri.IsError, ri.ErrorInfo);
		}
	}
	
	@Override
	public void onWebServiceAccessFail(String errorInfo) {
		if (mListener != null) {
			mListener.onRemove(false, errorInfo);
		}
	}
}
