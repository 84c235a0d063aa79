/*
 * Removes members from a discussion through the RemoveDiscussMember method of the discussion
 * service. The constructor binds a WebServiceAccess to that method and registers this object for
 * its callbacks. remove() sends the request, and either callback becomes one onRemove(boolean,
 * String) call on the listener set through setRemoveListener. A result that arrives while no
 * listener is set is ignored.
 */
package com.cloud.ls.api;

import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.listener.OnWebServiceCallListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 踢人 On kicking Discussion.
 */
public class DiscussionMemberRemove implements OnWebServiceCallListener {

	private Gson mGson = new Gson();
	private WebServiceAccess mWebServiceAccess;
	private OnDiscussionMemberRemoveListener mListener;
	
	public DiscussionMemberRemove() {
		WSUrl mWsUrl = WSUrl.getInstance();
		String SERVER_URL = mWsUrl.wsDiscussionURL();
		String NAME_SPACE = "http://tempuri.org/";
		String DISCUSSION_MEMBER_REVOME = "RemoveDiscussMember";
		mWebServiceAccess = new WebServiceAccess(SERVER_URL, NAME_SPACE, DISCUSSION_MEMBER_REVOME);
		mWebServiceAccess.setOnCallListener(this);
	}
	
	public void setRemoveListener(OnDiscussionMemberRemoveListener listener) {
		mListener = listener;
	}

	public void remove(String token, String discussId, ArrayList<String> memberIds, String entEmId) {		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("discussId", discussId);
		// The id list travels as one JSON array string, so ["a","b"] is sent as that text; a null
		// list becomes the text null.
		params.put("memberIds", mGson.toJson(memberIds));
		params.put("entEmId", entEmId);
		mWebServiceAccess.call(params); //访问
	}
	
	@Override
	public void onWebServiceAccessSuccess(Object result) {		
		// IsError is inverted, so onRemove receives true on success and gets the server's
		// ErrorInfo either way.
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
