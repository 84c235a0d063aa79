// Stand-in for the app's backend: the "chatHub" of the chat service, over SignalR 2 long polling
// as the SignalA stand-in speaks it (stubs/src/com/bralabex/signala/PROTOCOL.md): negotiate,
// connect, poll, send, abort (start and ping are answered too). Invocations come in through send;
// addMessage, GetAccessToken and onOffline events go out to the connected users through poll.
package stubserver;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

final class Hub {

	/** How long a poll is held open when there is nothing to deliver. */
	static long pollMillis = 25000;

	private static final class Conn {
		final String token = Store.guid();
		volatile String eeId = "";
		volatile String jpushTag = "";
		volatile String openWin = "";
		volatile long seen = new java.util.Date().getTime();
		volatile boolean closed;
		final LinkedBlockingQueue<JsonObject> out = new LinkedBlockingQueue<>();
		int messageId;
	}

	private final StubServer srv;
	private final Map<String, Conn> conns = new ConcurrentHashMap<>();

	Hub(StubServer srv) {
		this.srv = srv;
	}

	void handle(HttpExchange ex, String path, byte[] body) throws IOException {
		JsonObject q = StubServer.query(ex.getRequestURI().getRawQuery());
		String form = new String(body, StandardCharsets.UTF_8);
		for (String kv : form.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0 && !kv.trim().startsWith("{")) {
				q.addProperty(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
			}
		}
		if (form.trim().startsWith("{")) {
			q.addProperty("data", form.trim());
		}
		String op = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
		Conn c = conns.get(Store.str(q, "connectionToken"));
		if (c != null) {
			c.seen = new java.util.Date().getTime();
		}
		JsonObject r = new JsonObject();
		switch (op) {
		case "negotiate":
			c = new Conn();
			conns.put(c.token, c);
			r.addProperty("Url", path.substring(0, path.lastIndexOf('/')));
			r.addProperty("ConnectionToken", c.token);
			r.addProperty("ConnectionId", c.token);
			r.addProperty("KeepAliveTimeout", 20.0);
			r.addProperty("DisconnectTimeout", 30.0);
			r.addProperty("ConnectionTimeout", pollMillis / 1000.0);
			r.addProperty("TryWebSockets", false);
			r.addProperty("ProtocolVersion", Store.str(q, "clientProtocol").isEmpty() ? "1.3" : Store.str(q, "clientProtocol"));
			r.addProperty("TransportConnectTimeout", 5.0);
			r.addProperty("LongPollDelay", 0.0);
			break;
		case "connect":
		case "reconnect":
			r = batch(c, 0);
			r.addProperty("S", 1);
			break;
		case "start":
			r.addProperty("Response", "started");
			break;
		case "poll":
			r = batch(c, pollMillis);
			break;
		case "send":
			r = invoke(c, StubServer.json(Store.str(q, "data")).getAsJsonObject());
			break;
		case "abort":
			if (c != null) {
				close(c);
			}
			break;
		case "ping":
			r.addProperty("Response", "pong");
			break;
		default:
			break;
		}
		StubServer.send(ex, 200, "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Waits up to wait ms for events and returns them as one long-polling response. */
	private JsonObject batch(Conn c, long wait) {
		JsonObject r = new JsonObject();
		JsonArray m = new JsonArray();
		if (c != null && !c.closed) {
			try {
				JsonObject first = wait > 0 ? c.out.poll(wait, TimeUnit.MILLISECONDS) : c.out.poll();
				if (first != null && first.has("H")) {
					m.add(first);
				}
				for (JsonObject e; (e = c.out.poll()) != null;) {
					if (e.has("H")) {
						m.add(e);
					}
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			c.seen = new java.util.Date().getTime();
			r.addProperty("C", String.valueOf(++c.messageId));
		}
		if (c == null || c.closed) {
			r.addProperty("D", 1);
		}
		r.add("M", m);
		return r;
	}

	private JsonObject invoke(Conn c, JsonObject call) {
		String method = Store.str(call, "M");
		JsonArray a = call.has("A") && call.get("A").isJsonArray() ? call.getAsJsonArray("A") : new JsonArray();
		JsonObject r = new JsonObject();
		r.add("I", call.get("I") == null ? JsonNull.INSTANCE : call.get("I"));
		JsonElement result = JsonNull.INSTANCE;
		if (c == null) {
			r.addProperty("E", "unknown connection");
			return r;
		}
		switch (method.toLowerCase()) {
		case "userconnect":
			c.eeId = arg(a, 0);
			c.jpushTag = arg(a, 3);
			for (Conn o : conns.values()) {
				if (o != c && o.eeId.equals(c.eeId) && !o.jpushTag.equals(c.jpushTag)) {
					emit(o, "onOffline", new JsonArray());
				}
			}
			JsonArray tok = new JsonArray();
			tok.add(Store.guid());
			emit(c, "GetAccessToken", tok);
			result = new com.google.gson.JsonPrimitive(true);
			break;
		case "sendchatmsg_v2":
			JsonObject msg = srv.db.get("msg", arg(a, 0));
			if (msg != null) {
				for (String to : srv.api.recipients(msg)) {
					if (!to.equals(Store.str(msg, "SenderID"))) {
						pushChat(to, msg);
					}
				}
			}
			break;
		case "setopenwin":
			c.openWin = arg(a, 0);
			break;
		case "markreadedmsg":
			for (JsonObject m : srv.db.list("msg")) {
				boolean mine = Api.eq(m, "RecID", arg(a, 0)) || (Api.eq(m, "SenderID", arg(a, 0)) && Api.eq(m, "RecID", c.eeId));
				if (mine && !Api.eq(m, "SenderID", c.eeId)) {
					m.addProperty("IsRead", 1);
				}
			}
			break;
		case "closechat":
			close(c);
			break;
		default:
			break;
		}
		r.add("R", result);
		return r;
	}

	private static String arg(JsonArray a, int i) {
		return a.size() > i && !a.get(i).isJsonNull() ? a.get(i).getAsString() : "";
	}

	private void emit(Conn c, String method, JsonArray args) {
		JsonObject e = new JsonObject();
		e.addProperty("H", "chatHub");
		e.addProperty("M", method);
		e.add("A", args);
		c.out.add(e);
	}

	private void emitTo(String eeId, String method, JsonArray args) {
		for (Conn c : conns.values()) {
			if (!c.closed && c.eeId.equals(eeId)) {
				emit(c, method, args);
			}
		}
	}

	private void pushChat(String to, JsonObject msg) {
		JsonObject list = new JsonObject();
		JsonObject view = srv.api.chatView(msg, to);
		if (Store.num(msg, "BusinessType") == 13) {
			// a one-to-one conversation is known to the receiver by the sender's id
			view.addProperty("RECID", Store.str(msg, "SenderID"));
		}
		list.add("msgList", view);
		JsonArray att = new JsonArray();
		if (!Store.str(msg, "FileID").isEmpty()) {
			JsonObject f = new JsonObject();
			f.addProperty("ID", Store.str(msg, "FileID"));
			f.addProperty("FILENAME", Store.str(msg, "FileName"));
			f.addProperty("EXTNAME", Store.str(msg, "ExtName"));
			f.addProperty("RECID", Store.str(msg, "RecID"));
			att.add(f);
		}
		list.add("attachment", att);
		JsonArray args = new JsonArray();
		args.add(Store.str(msg, "SenderID"));
		args.add("CHAT");
		args.add(Store.str(msg, "RecID"));
		args.add(list.toString());
		emitTo(to, "addMessage", args);
	}

	void pushSys(String eeId, JsonObject m) {
		JsonArray args = new JsonArray();
		args.add(Store.str(m, "EE_ID"));
		args.add("SYS");
		args.add(Store.str(m, "RECID"));
		args.add(Store.make("SysMessage", m).toString());
		emitTo(eeId, "addMessage", args);
	}

	boolean online(String eeId) {
		long now = new java.util.Date().getTime();
		for (Conn c : conns.values()) {
			if (!c.closed && c.eeId.equals(eeId) && now - c.seen < pollMillis + 30000) {
				return true;
			}
		}
		return false;
	}

	private void close(Conn c) {
		c.closed = true;
		conns.remove(c.token);
		c.out.add(new JsonObject());
	}

	void close() {
		for (Conn c : new ArrayList<>(conns.values())) {
			close(c);
		}
	}
}
