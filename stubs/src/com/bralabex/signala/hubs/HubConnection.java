/*
 * Stand-in for com.bralabex.signala.hubs.HubConnection of the SignalA SignalR client, which no
 * registry serves. A connection to the SignalR endpoint at the URL the app gives, over the
 * long-polling transport; the wire protocol is written down in com/bralabex/signala/PROTOCOL.md.
 *
 * Start() negotiates and connects on a background thread, then keeps one poll open at a time and
 * hands each hub message to the On(...) handler of its hub and method. Invoke posts a send on a
 * second background thread, one call after another. Hub messages, invoke results, errors and the
 * state changes the connection makes by itself are reported on those background threads; the changes
 * made by Start() (to Connecting) and Stop() (to Disconnected) on the thread that called them.
 */
package com.bralabex.signala.hubs;

import android.content.Context;
import android.content.OperationApplicationException;

import com.bralabex.signala.ConnectionState;
import com.bralabex.signala.transport.StateBase;
import com.bralabex.signala.transport.longpolling.LongPollingTransport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HubConnection {

	private final String url;
	private final LongPollingTransport transport;
	private final HashMap<String, HubProxy> proxies = new HashMap<String, HubProxy>();
	private StateBase currentState = new StateBase(ConnectionState.Disconnected);
	private String connectionToken;
	private String connectionData;
	private int nextInvocationId;
	private ExecutorService sender;
	/** Bumped by Start and Stop so a worker of an older start stops touching this connection. */
	private int generation;

	public HubConnection(String url, Context context, LongPollingTransport transport) {
		this.url = url;
		this.transport = transport;
	}

	public abstract void OnError(Exception exception);

	public abstract void OnStateChanged(StateBase oldState, StateBase newState);

	public synchronized StateBase getCurrentState() {
		return currentState;
	}

	/**
	 * Hubs must be created before Start; the same name (ignoring case) gives the same proxy.
	 */
	public IHubProxy CreateHubProxy(String hubName) throws OperationApplicationException {
		synchronized (this) {
			if (currentState.getState() != ConnectionState.Disconnected) {
				throw new OperationApplicationException("Hub proxies must be created before the connection starts");
			}
			String key = hubName.toLowerCase(Locale.US);
			HubProxy proxy = proxies.get(key);
			if (proxy == null) {
				proxy = new HubProxy(hubName);
				proxies.put(key, proxy);
			}
			return proxy;
		}
	}

	public void Start() {
		final int startGeneration;
		synchronized (this) {
			if (currentState.getState() != ConnectionState.Disconnected) {
				return;
			}
			startGeneration = ++generation;
			JSONArray hubs = new JSONArray();
			for (HubProxy proxy : proxies.values()) {
				hubs.put(new JSONObject(Collections.singletonMap("name", proxy.hubName)));
			}
			connectionData = hubs.toString();
			sender = Executors.newSingleThreadExecutor();
		}
		changeState(ConnectionState.Connecting, startGeneration);
		new Thread(new Runnable() {
			@Override
			public void run() {
				runConnection(startGeneration);
			}
		}, "SignalR-poll").start();
	}

	public void Stop() {
		final String token;
		final String data;
		synchronized (this) {
			if (currentState.getState() == ConnectionState.Disconnected) {
				return;
			}
			token = connectionToken;
			data = connectionData;
			generation++;
			sender.shutdown();
		}
		changeState(ConnectionState.Disconnected, -1);
		if (token != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						transport.abort(url, token, data);
					} catch (Exception e) {
						// the server drops the connection by itself when polls stop coming
					}
				}
			}, "SignalR-abort").start();
		}
	}

	private void runConnection(int startGeneration) {
		try {
			JSONObject negotiation = transport.negotiate(url, connectionData);
			String token = negotiation.optString("ConnectionToken", null);
			if (token == null) {
				throw new JSONException("negotiate reply has no ConnectionToken");
			}
			synchronized (this) {
				if (startGeneration != generation) {
					return;
				}
				connectionToken = token;
			}
			JSONObject reply = transport.connect(url, token, connectionData);
			if (!changeState(ConnectionState.Connected, startGeneration)) {
				return;
			}
			String messageId = dispatch(reply, null, startGeneration);
			while (isCurrent(startGeneration) && reply.optInt("D") != 1) {
				reply = transport.poll(url, token, connectionData, messageId);
				messageId = dispatch(reply, messageId, startGeneration);
			}
			changeState(ConnectionState.Disconnected, startGeneration);
		} catch (Exception e) {
			if (isCurrent(startGeneration)) {
				OnError(e);
				changeState(ConnectionState.Disconnected, startGeneration);
			}
		}
	}

	/** Hands each message of a connect or poll reply to its handler; returns the new cursor. */
	private String dispatch(JSONObject reply, String messageId, int startGeneration) {
		JSONArray messages = reply.optJSONArray("M");
		if (messages != null) {
			for (int i = 0; i < messages.length() && isCurrent(startGeneration); i++) {
				JSONObject message = messages.optJSONObject(i);
				if (message == null) {
					continue;
				}
				HubProxy proxy;
				synchronized (this) {
					proxy = proxies.get(message.optString("H").toLowerCase(Locale.US));
				}
				if (proxy != null) {
					proxy.deliver(message.optString("M"), message.optJSONArray("A"));
				}
			}
		}
		return reply.has("C") ? reply.optString("C") : messageId;
	}

	private synchronized boolean isCurrent(int startGeneration) {
		return startGeneration == generation;
	}

	/**
	 * Moves to newState if the worker of startGeneration still owns the connection (-1: always) and
	 * the state differs; then tells OnStateChanged. Returns false when the worker must stop.
	 */
	private boolean changeState(ConnectionState newState, int startGeneration) {
		StateBase oldState;
		StateBase state;
		synchronized (this) {
			if (startGeneration != -1 && startGeneration != generation) {
				return false;
			}
			if (currentState.getState() == newState) {
				return true;
			}
			if (newState == ConnectionState.Disconnected) {
				connectionToken = null;
				if (startGeneration != -1) {
					generation++;
					sender.shutdown();
				}
			}
			oldState = currentState;
			state = new StateBase(newState);
			currentState = state;
		}
		OnStateChanged(oldState, state);
		return true;
	}

	private void invoke(String hubName, String method, List<Object> args, final HubInvokeCallback callback) {
		final String token;
		final String data;
		final String payload;
		final ExecutorService executor;
		synchronized (this) {
			if (currentState.getState() != ConnectionState.Connected) {
				if (callback != null) {
					callback.OnError(new IllegalStateException("SignalR connection is not connected"));
				}
				return;
			}
			token = connectionToken;
			data = connectionData;
			executor = sender;
			JSONObject invocation = new JSONObject();
			try {
				invocation.put("H", hubName);
				invocation.put("M", method);
				invocation.put("A", args == null ? new JSONArray() : new JSONArray(args));
				invocation.put("I", String.valueOf(nextInvocationId++));
			} catch (JSONException e) {
				if (callback != null) {
					callback.OnError(e);
				}
				return;
			}
			payload = invocation.toString();
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject reply;
				try {
					reply = transport.send(url, token, data, payload);
				} catch (Exception e) {
					if (callback != null) {
						callback.OnError(e);
					}
					return;
				}
				if (callback == null) {
					return;
				}
				if (reply.has("E")) {
					callback.OnResult(false, reply.optString("E"));
				} else {
					Object result = reply.opt("R");
					callback.OnResult(true, result == null || result == JSONObject.NULL ? null : result.toString());
				}
			}
		});
	}

	private class HubProxy implements IHubProxy {

		final String hubName;
		private final HashMap<String, HubOnDataCallback> handlers = new HashMap<String, HubOnDataCallback>();

		HubProxy(String hubName) {
			this.hubName = hubName;
		}

		@Override
		public void Invoke(String method, List<Object> args, HubInvokeCallback callback) {
			invoke(hubName, method, args == null ? null : new ArrayList<Object>(args), callback);
		}

		@Override
		public void On(String eventName, HubOnDataCallback callback) {
			synchronized (handlers) {
				handlers.put(eventName.toLowerCase(Locale.US), callback);
			}
		}

		void deliver(String method, JSONArray args) {
			HubOnDataCallback handler;
			synchronized (handlers) {
				handler = handlers.get(method.toLowerCase(Locale.US));
			}
			if (handler != null) {
				handler.OnReceived(args == null ? new JSONArray() : args);
			}
		}
	}
}
