// Stand-in for the app's backend: a small HTTP server on a loopback port that answers the app's
// JSON Web API (/API/<Controller>/<Method>), its SOAP 1.1 .asmx services, the multipart uploads,
// file and avatar downloads, the web pages it opens, and the chat hub. One dispatcher (Api) serves
// both the Web API and SOAP; the data lives in memory (Store), seeded from seed.json.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class StubServer {

	/** A 1x1 grey PNG, served where the app asks for an image nobody uploaded. */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGOYCQAAmwCarS5ItAAAAABJRU5ErkJggg==");

	private final HttpServer server;
	private final ServerSocket front;
	private final ExecutorService pool;
	final Store db = new Store();
	final Api api;
	final Hub hub;

	private StubServer(int port) throws IOException {
		File seed = findSeed();
		if (seed != null) {
			db.seed(seed);
		} else {
			System.err.println("stub server: stubs/server/seed.json not found; starting with no data");
		}
		api = new Api(this);
		hub = new Hub(this);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
		front = new ServerSocket();
		front.bind(new InetSocketAddress("127.0.0.1", port));
		pool.execute(this::accept);
	}

	// The app sends some query values raw (JSON with quotes and braces), which the JDK server
	// rejects. A front socket therefore percent-encodes such characters in each request line and
	// relays the connection to the HttpServer (one request per connection).

	private void accept() {
		while (!front.isClosed()) {
			try {
				Socket c = front.accept();
				try {
					pool.execute(() -> relay(c));
				} catch (RejectedExecutionException stopped) {
					// stop() shut the pool down between accept and execute
					c.close();
					return;
				}
			} catch (IOException e) {
				return;
			}
		}
	}

	private void relay(Socket c) {
		try (Socket client = c; Socket back = new Socket("127.0.0.1", server.getAddress().getPort())) {
			InputStream in = client.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			int m = 0;
			while (m < 4) {
				int x = in.read();
				if (x < 0) {
					return;
				}
				head.write(x);
				m = x == (m % 2 == 0 ? '\r' : '\n') ? m + 1 : x == '\r' ? 1 : 0;
			}
			String[] lines = head.toString("ISO-8859-1").split("\r\n");
			int a = lines[0].indexOf(' '), b = lines[0].lastIndexOf(' ');
			StringBuilder sb = new StringBuilder();
			sb.append(lines[0], 0, a + 1).append(encodeTarget(lines[0].substring(a + 1, b))).append(lines[0].substring(b)).append("\r\n");
			for (int i = 1; i < lines.length; i++) {
				if (!lines[i].isEmpty() && !lines[i].toLowerCase().startsWith("connection:")) {
					sb.append(lines[i]).append("\r\n");
				}
			}
			sb.append("Connection: close\r\n\r\n");
			OutputStream out = back.getOutputStream();
			out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			pool.execute(() -> pipe(in, out));
			pipe(back.getInputStream(), client.getOutputStream());
		} catch (IOException | RejectedExecutionException e) {
			// the peer went away, or stop() shut the pool down mid-relay
		}
	}

	private static void pipe(InputStream in, OutputStream out) {
		byte[] buf = new byte[8192];
		try {
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
				out.flush();
			}
		} catch (IOException e) {
			// closed
		}
	}

	private static String encodeTarget(String t) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < t.length(); i++) {
			char ch = t.charAt(i);
			boolean pct = ch == '%' && i + 2 < t.length() && isHex(t.charAt(i + 1)) && isHex(t.charAt(i + 2));
			if (ch <= ' ' || ch > '~' || "\"<>\\^`{|}".indexOf(ch) >= 0 || (ch == '%' && !pct)) {
				sb.append(String.format("%%%02X", ch & 0xFF));
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public int port() {
		return front.getLocalPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/";
	}

	/** The texts the backend sent by SMS to a phone number (new passwords, captchas), oldest first. */
	public java.util.List<String> sms(String tel) {
		java.util.List<String> texts = new java.util.ArrayList<>();
		for (JsonObject m : db.list("sms")) {
			if (Store.str(m, "Tel").equals(tel)) {
				texts.add(Store.str(m, "Text"));
			}
		}
		return texts;
	}

	/** The records the backend holds in one collection ("emp", "loginlog", ...), for tests to read what was stored. */
	public java.util.List<JsonObject> stored(String collection) {
		return db.list(collection);
	}

	/** Whether the user holds a login session (Login gives one, LoginOut ends it). */
	public boolean signedIn(String eeId) {
		return db.sessions.containsValue(eeId);
	}

	/**
	 * Points the cloud disk's FTP record (getFtpInfo) at an FTP server on this loopback port, whose
	 * home folder is ftpHome; DownloadFile then serves the files that server stored there.
	 */
	public void cloudFtp(int port, File ftpHome) {
		db.get("ftp", "cloud").addProperty("port", String.valueOf(port));
		this.ftpHome = ftpHome;
	}

	private volatile File ftpHome;

	/** Whether the user has a live hub connection. */
	public boolean online(String eeId) {
		return hub.online(eeId);
	}

	public void stop() {
		hub.close();
		try {
			front.close();
		} catch (IOException e) {
			// already closed
		}
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] a) throws IOException {
		StubServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
		System.out.println(s.baseUrl());
	}

	/** seed.json: -Dstubserver.seed, else stubs/server/seed.json below the working folder or one of its parents. */
	private static File findSeed() {
		String p = System.getProperty("stubserver.seed");
		if (p != null) {
			return new File(p);
		}
		for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
			File f = new File(d, "stubs/server/seed.json");
			if (f.isFile()) {
				return f;
			}
		}
		return null;
	}

	/** The base the client reached us by, e.g. "http://127.0.0.1:8080" (no trailing slash). */
	static String base(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null) {
			host = "127.0.0.1";
		}
		return "http://" + host;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			String lower = path.toLowerCase();
			byte[] body = readAll(ex.getRequestBody());
			if (lower.contains("/signalr")) {
				hub.handle(ex, path, body);
			} else if (lower.contains(".asmx") || lower.endsWith("/service/clientwebservice")) {
				soap(ex, body);
			} else if (lower.startsWith("/api/")) {
				webApi(ex, path, body);
			} else if (lower.startsWith("/usercontrol/open/upload") || lower.equals("/usercontrol/open/questionfileupload")) {
				upload(ex, path.substring(path.lastIndexOf('/') + 1), body);
			} else if (lower.startsWith("/usercontrol/open/") || lower.startsWith("/images/")) {
				download(ex, lower);
			} else {
				page(ex, path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	// ---- JSON Web API ----

	private void webApi(HttpExchange ex, String path, byte[] body) throws IOException {
		String method = path.substring(path.lastIndexOf('/') + 1);
		JsonObject p = query(ex.getRequestURI().getRawQuery());
		boolean get = "GET".equalsIgnoreCase(ex.getRequestMethod());
		if (body.length > 0) {
			JsonElement b = Store.parse(new String(body, StandardCharsets.UTF_8));
			if (b.isJsonObject()) {
				for (Map.Entry<String, JsonElement> e : b.getAsJsonObject().entrySet()) {
					p.add(e.getKey(), e.getValue());
				}
			}
		}
		Object r;
		try {
			r = api.call(method, p, get, false, base(ex));
		} catch (RuntimeException e) {
			// a fault in a rule still answers 200 with the kind the caller parses
			e.printStackTrace();
			r = get ? new com.google.gson.JsonArray() : Api.err(String.valueOf(e));
		}
		String text = r instanceof JsonElement ? r.toString() : String.valueOf(r);
		send(ex, 200, r instanceof JsonElement ? "application/json; charset=utf-8" : "text/plain; charset=utf-8",
				text.getBytes(StandardCharsets.UTF_8));
	}

	/** Lenient query parsing: values may be raw (unencoded JSON, spaces) or URL-encoded. */
	static JsonObject query(String q) {
		JsonObject p = new JsonObject();
		if (q == null) {
			return p;
		}
		for (String kv : q.split("&")) {
			int eq = kv.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			p.addProperty(kv.substring(0, eq), decode(kv.substring(eq + 1)));
		}
		return p;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	// ---- SOAP 1.1 ----

	private static final Pattern BODY = Pattern.compile("<(?:[\\w.-]+:)?Body\\b[^>]*>(.*)</(?:[\\w.-]+:)?Body\\s*>", Pattern.DOTALL);
	private static final Pattern TAG = Pattern.compile("<((?:[\\w.-]+:)?([\\w.-]+))([^>]*?)(?:/>|>(.*?)</\\1\\s*>)", Pattern.DOTALL);

	/**
	 * A SOAP 1.1 call: the first element in the Body is the method, its child elements the
	 * parameters (by local name; type attributes ignored, i:null / xsi:nil means absent). The
	 * reply puts the result text into <MethodResult>. The XML is read with plain patterns, since
	 * the JDK's XML parsers are replaced by Android's inside a Robolectric test.
	 */
	private void soap(HttpExchange ex, byte[] body) throws Exception {
		Matcher b = BODY.matcher(new String(body, StandardCharsets.UTF_8));
		Matcher call = TAG.matcher(b.find() ? b.group(1) : "");
		if (!call.find()) {
			throw new IllegalArgumentException("empty SOAP body");
		}
		String method = call.group(2);
		Matcher ns = Pattern.compile("xmlns(?::[\\w.-]+)?=\"([^\"]*)\"").matcher(call.group(3));
		String namespace = ns.find() ? ns.group(1) : "http://tempuri.org/";
		JsonObject p = new JsonObject();
		Matcher arg = TAG.matcher(call.group(4) == null ? "" : call.group(4));
		while (arg.find()) {
			if (!arg.group(3).matches("(?s).*:(null|nil)\\s*=\\s*\"true\".*")) {
				p.addProperty(arg.group(2), xmlUnescape(arg.group(4) == null ? "" : arg.group(4)));
			}
		}
		Object r;
		try {
			r = api.call(method, p, false, true, base(ex));
		} catch (RuntimeException e) {
			e.printStackTrace();
			r = Api.err(String.valueOf(e));
		}
		String text = r instanceof JsonElement ? r.toString() : String.valueOf(r);
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<soap:Body><" + method + "Response xmlns=\"" + namespace + "\"><" + method + "Result>" + xmlEscape(text)
				+ "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
		send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	static String xmlUnescape(String s) {
		if (s.startsWith("<![CDATA[") && s.endsWith("]]>")) {
			return s.substring(9, s.length() - 3);
		}
		Matcher m = Pattern.compile("&(#x?[0-9a-fA-F]+|amp|lt|gt|quot|apos);").matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String e = m.group(1);
			String c = e.equals("amp") ? "&" : e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("quot") ? "\"" : e.equals("apos") ? "'"
					: new String(Character.toChars(e.startsWith("#x") ? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1))));
			m.appendReplacement(sb, Matcher.quoteReplacement(c));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	static String xmlEscape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---- uploads (multipart/form-data, file in part "content") ----

	private void upload(HttpExchange ex, String what, byte[] body) throws IOException {
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		JsonObject form = new JsonObject();
		byte[] content = new byte[0];
		String partName = "";
		int bi = ct == null ? -1 : ct.indexOf("boundary=");
		if (bi >= 0) {
			String boundary = "--" + ct.substring(bi + 9).replace("\"", "").split(";")[0].trim();
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split(Pattern.quote(boundary))) {
				int he = part.indexOf("\r\n\r\n");
				if (he < 0) {
					continue;
				}
				String head = part.substring(0, he);
				String data = part.substring(he + 4);
				if (data.endsWith("\r\n")) {
					data = data.substring(0, data.length() - 2);
				}
				String name = attr(head, "name");
				if (name == null) {
					continue;
				}
				if (head.toLowerCase().contains("filename=") || name.equals("content")) {
					content = data.getBytes(StandardCharsets.ISO_8859_1);
					String fn = attr(head, "filename");
					partName = fn == null ? "" : new String(fn.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				} else {
					form.addProperty(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
		}
		JsonElement r = api.upload(what, form, content, partName);
		send(ex, 200, "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	// ---- downloads and pages ----

	private void download(HttpExchange ex, String lower) throws IOException {
		JsonObject q = query(ex.getRequestURI().getRawQuery());
		String id = Store.str(q, "id", "fileId");
		byte[] b = id.isEmpty() ? null : db.blobs.get(id);
		File uploaded = ftpHome == null || id.isEmpty() ? null : new File(ftpHome, new File(id + Store.str(q, "x")).getName());
		if (b == null && uploaded != null && uploaded.isFile()) {
			b = java.nio.file.Files.readAllBytes(uploaded.toPath()); // a cloud-disk file, as the FTP upload stored it
		}
		boolean image = lower.contains("/imagea") || lower.startsWith("/images/") || lower.endsWith(".png");
		if (b == null) {
			b = image ? PNG : new byte[0];
		}
		send(ex, 200, image ? "image/png" : "application/octet-stream", b);
	}

	private void page(HttpExchange ex, String path) throws IOException {
		JsonObject q = query(ex.getRequestURI().getRawQuery());
		String title = "Help";
		String text = "";
		JsonObject m = db.get("meeting", Store.str(q, "id", "meetingId", "ID"));
		if (path.toLowerCase().contains("/meeting/")) {
			title = m == null ? "" : Store.str(m, "Subject");
			text = m == null ? "" : Store.str(m, "Topic");
		}
		String html = "<html><head><meta charset=\"utf-8\"><title>" + xmlEscape(title) + "</title></head><body><h3>"
				+ xmlEscape(title) + "</h3><p>" + xmlEscape(text) + "</p></body></html>";
		send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	// ---- plumbing ----

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0) {
			try (OutputStream o = ex.getResponseBody()) {
				o.write(b);
			}
		}
	}

	static JsonElement json(String s) {
		return new JsonParser().parse(s);
	}
}
