/*
 * Stand-in for com.bralabex.signala.transport.StateBase of the SignalA SignalR client, which no
 * registry serves. One state of a connection, as handed to HubConnection.OnStateChanged.
 */
package com.bralabex.signala.transport;

import com.bralabex.signala.ConnectionState;

public class StateBase {

	private final ConnectionState state;

	public StateBase(ConnectionState state) {
		this.state = state;
	}

	public ConnectionState getState() {
		return state;
	}
}
