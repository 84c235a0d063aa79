/*
 * Stand-in for com.bralabex.signala.transport.longpolling.LongPollingTransport of the SignalA
 * SignalR client, which no registry serves. Makes the HTTP requests of the long-polling transport
 * described in com/bralabex/signala/PROTOCOL.md (negotiate, connect, poll, send, abort) and parses
 * each reply into a JSONObject. It keeps no connection state, so one instance may serve several
 * connections. Every call blocks; HubConnection runs them off the main thread.
 */
package com.bralabex.signala.transport.longpolling;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class LongPollingTransport {

	private static final int TIMEOUT = 15000;
	/** Longer than the 30 s a server may hold a poll open. */
	private static final int POLL_TIMEOUT = 60000;

	public LongPollingTransport() {
	}

	public JSONObject negotiate(String url, String connectionData) throws IOException {
		return request("GET", base(url) + "/negotiate?clientProtocol=1.5&connectionData=" + encode(connectionData),
				null, TIMEOUT);
	}

	public JSONObject connect(String url, String token, String connectionData) throws IOException {
		return request("POST", base(url) + "/connect" + query(token, connectionData), "", TIMEOUT);
	}

	public JSONObject poll(String url, String token, String connectionData, String messageId) throws IOException {
		return request("POST", base(url) + "/poll" + query(token, connectionData) + "&messageId=" + encode(messageId),
				"", POLL_TIMEOUT);
	}

	public JSONObject send(String url, String token, String connectionData, String data) throws IOException {
		return request("POST", base(url) + "/send" + query(token, connectionData), "data=" + encode(data), TIMEOUT);
	}

	public void abort(String url, String token, String connectionData) throws IOException {
		request("POST", base(url) + "/abort" + query(token, connectionData), "", TIMEOUT);
	}

	private static String base(String url) {
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	private static String query(String token, String connectionData) throws IOException {
		return "?transport=longPolling&connectionToken=" + encode(token) + "&connectionData=" + encode(connectionData);
	}

	private static String encode(String value) throws IOException {
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}

	/**
	 * Any status but 200 and any body that is not a JSON object (an empty body is read as {}) is an
	 * IOException.
	 */
	private static JSONObject request(String method, String url, String form, int readTimeout) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(readTimeout);
			connection.setRequestMethod(method);
			if (form != null) {
				byte[] body = form.getBytes("UTF-8");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("SignalR " + method + " " + url + " answered HTTP " + status);
			}
			String reply = readAll(connection.getInputStream()).trim();
			if (reply.length() == 0) {
				return new JSONObject();
			}
			JSONObject json = JSONHelper.ToJSONObject(reply);
			if (json == null) {
				throw new IOException("SignalR reply is not a JSON object: " + reply);
			}
			return json;
		} finally {
			connection.disconnect();
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int count;
		while ((count = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, count);
		}
		in.close();
		return buffer.toString("UTF-8");
	}
}
