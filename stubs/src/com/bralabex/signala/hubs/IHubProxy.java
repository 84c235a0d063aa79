/*
 * Stand-in for com.bralabex.signala.hubs.IHubProxy of the SignalA SignalR client, which no registry
 * serves. One hub on a HubConnection: invokes its server methods and routes its client events.
 */
package com.bralabex.signala.hubs;

import java.util.List;

public interface IHubProxy {

	/** Calls the hub method with the given arguments; the outcome goes to callback. */
	void Invoke(String method, List<Object> args, HubInvokeCallback callback);

	/** Registers the handler for the client method eventName (one per name, the last one wins). */
	void On(String eventName, HubOnDataCallback callback);
}
