/*
 * Stand-in for com.bralabex.signala.hubs.HubOnDataCallback of the SignalA SignalR client, which no
 * registry serves. Receives the arguments of a hub message the server sent to this client, on the
 * polling thread.
 */
package com.bralabex.signala.hubs;

import org.json.JSONArray;

public interface HubOnDataCallback {

	void OnReceived(JSONArray args);
}
