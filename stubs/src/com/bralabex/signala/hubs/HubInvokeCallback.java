/*
 * Stand-in for com.bralabex.signala.hubs.HubInvokeCallback of the SignalA SignalR client, which no
 * registry serves. Receives the outcome of IHubProxy.Invoke on the sending thread: OnResult(true,
 * result) when the hub method returned, OnResult(false, error) when it failed on the server,
 * OnError when the call could not be made.
 */
package com.bralabex.signala.hubs;

public interface HubInvokeCallback {

	void OnResult(boolean succeeded, String response);

	void OnError(Exception ex);
}
