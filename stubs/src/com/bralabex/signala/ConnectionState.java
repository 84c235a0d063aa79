/*
 * Stand-in for com.bralabex.signala.ConnectionState of the SignalA SignalR client, which no
 * registry serves. The states a HubConnection goes through (see PROTOCOL.md).
 */
package com.bralabex.signala;

public enum ConnectionState {
	Disconnected,
	Connecting,
	Connected
}
