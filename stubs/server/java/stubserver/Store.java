// Stand-in for the app's backend: the in-memory store of the stand-in server. Collections of JSON
// records keyed by kind and id, seeded from seed.json, plus the reply shapes that turn stored
// records into the view beans the app's screens read.
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

final class Store {

	private final Map<String, LinkedHashMap<String, JsonObject>> kinds = new HashMap<>();
	/** uploaded file bytes by file id */
	final Map<String, byte[]> blobs = new HashMap<>();
	/** login token -> employee id */
	final Map<String, String> sessions = new HashMap<>();

	static String guid() {
		return UUID.randomUUID().toString();
	}

	// Times come from new Date(), not System.currentTimeMillis(): inside a Robolectric test the
	// latter is redirected to the test's fake clock.

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	synchronized LinkedHashMap<String, JsonObject> all(String kind) {
		LinkedHashMap<String, JsonObject> m = kinds.get(kind);
		if (m == null) {
			m = new LinkedHashMap<>();
			kinds.put(kind, m);
		}
		return m;
	}

	synchronized List<JsonObject> list(String kind) {
		return new ArrayList<>(all(kind).values());
	}

	synchronized JsonObject get(String kind, String id) {
		return id == null ? null : all(kind).get(id);
	}

	/** Stores rec under its own id (any case of "id"), or a new GUID that is written into it. */
	synchronized String put(String kind, JsonObject rec) {
		String id = str(rec, "ID");
		if (id.isEmpty()) {
			id = guid();
			rec.addProperty("ID", id);
		}
		JsonObject old = all(kind).get(id);
		if (old != null) {
			for (Map.Entry<String, JsonElement> e : rec.entrySet()) {
				old.add(e.getKey(), e.getValue());
			}
		} else {
			all(kind).put(id, rec);
		}
		return id;
	}

	synchronized JsonObject remove(String kind, String id) {
		return id == null ? null : all(kind).remove(id);
	}

	// ---- seed ----

	void seed(File f) throws IOException {
		try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
			JsonObject root = new JsonParser().parse(r).getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : root.entrySet()) {
				if (!e.getValue().isJsonArray()) {
					continue;
				}
				for (JsonElement el : e.getValue().getAsJsonArray()) {
					put(e.getKey(), (JsonObject) relativeDates(el));
				}
			}
		}
	}

	/** "@today", "@today+N" and "@today-N" (days, optionally followed by a time) become real dates. */
	private static JsonElement relativeDates(JsonElement el) {
		if (el.isJsonObject()) {
			for (Map.Entry<String, JsonElement> e : el.getAsJsonObject().entrySet()) {
				e.setValue(relativeDates(e.getValue()));
			}
		} else if (el.isJsonArray()) {
			JsonArray a = el.getAsJsonArray();
			for (int i = 0; i < a.size(); i++) {
				a.set(i, relativeDates(a.get(i)));
			}
		} else if (el.isJsonPrimitive() && el.getAsString().startsWith("@today")) {
			String s = el.getAsString().substring(6);
			String time = "";
			int sp = s.indexOf(' ');
			if (sp >= 0) {
				time = s.substring(sp);
				s = s.substring(0, sp);
			}
			int days = s.isEmpty() ? 0 : Integer.parseInt(s.replace("+", ""));
			Date d = new Date(new Date().getTime() + days * 86400000L);
			return new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd").format(d) + time);
		}
		return el;
	}

	// ---- field access (keys matched without regard to case) ----

	static JsonElement field(JsonObject o, String key) {
		if (o == null) {
			return null;
		}
		JsonElement v = o.get(key);
		if (v != null) {
			return v;
		}
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			if (e.getKey().equalsIgnoreCase(key)) {
				return e.getValue();
			}
		}
		return null;
	}

	static String str(JsonObject o, String... keys) {
		for (String k : keys) {
			JsonElement v = field(o, k);
			if (v != null && !v.isJsonNull()) {
				String s = v.isJsonPrimitive() ? v.getAsString() : v.toString();
				if (!s.isEmpty()) {
					return s;
				}
			}
		}
		return "";
	}

	static int num(JsonObject o, String key) {
		try {
			return (int) Double.parseDouble(str(o, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A list field: a JSON array, a JSON-array string, or a comma-separated string. */
	static List<String> ids(JsonObject o, String key) {
		List<String> out = new ArrayList<>();
		JsonElement v = field(o, key);
		if (v == null || v.isJsonNull()) {
			return out;
		}
		if (v.isJsonPrimitive()) {
			String s = v.getAsString().trim();
			if (s.startsWith("[")) {
				v = new JsonParser().parse(s);
			} else {
				for (String p : s.split(",")) {
					if (!p.trim().isEmpty()) {
						out.add(p.trim());
					}
				}
				return out;
			}
		}
		if (v.isJsonArray()) {
			for (JsonElement e : v.getAsJsonArray()) {
				if (e.isJsonObject()) {
					String id = str(e.getAsJsonObject(), "ID", "EeID", "EE_ID", "InformerID");
					if (!id.isEmpty()) {
						out.add(id);
					}
				} else if (!e.isJsonNull()) {
					out.add(e.getAsString());
				}
			}
		}
		return out;
	}

	static JsonArray arr(List<String> l) {
		JsonArray a = new JsonArray();
		for (String s : l) {
			a.add(s);
		}
		return a;
	}

	// ---- reply shapes ----

	/**
	 * Shapes: "Key[:type][=alt|alt]" joined by commas. Types: s (default) string, n string or null
	 * when the record holds none, i int, l long, d number, b boolean, a array, o object, @Name an
	 * object of shape Name, [@Name] an array of it. The value comes from the first alternative that
	 * holds one (an empty text holds none), else from the record's own Key (with alternatives given,
	 * only as spelt), else the type's default.
	 */
	static final Map<String, String> SHAPES = new java.util.concurrent.ConcurrentHashMap<>();

	static void shape(String name, String spec) {
		SHAPES.put(name, spec);
	}

	static JsonObject make(String name, JsonObject src) {
		String spec = SHAPES.get(name);
		if (spec == null) {
			throw new IllegalArgumentException("no shape " + name);
		}
		JsonObject out = new JsonObject();
		for (String f : spec.split(",")) {
			f = f.trim();
			String[] alts = new String[0];
			int eq = f.indexOf('=');
			if (eq >= 0) {
				alts = f.substring(eq + 1).split("\\|");
				f = f.substring(0, eq);
			}
			String type = "s";
			int c = f.indexOf(':');
			if (c >= 0) {
				type = f.substring(c + 1);
				f = f.substring(0, c);
			}
			JsonElement v = alts.length == 0 ? field(src, f) : null;
			for (int i = 0; none(v) && i < alts.length; i++) {
				v = alts[i].startsWith("'") ? new JsonPrimitive(alts[i].substring(1)) : field(src, alts[i]);
			}
			if (none(v) && src != null && src.has(f)) {
				v = src.get(f);
			}
			out.add(f, coerce(type, v));
		}
		return out;
	}

	static JsonArray makeAll(String name, List<JsonObject> src) {
		JsonArray a = new JsonArray();
		for (JsonObject o : src) {
			a.add(make(name, o));
		}
		return a;
	}

	/** No value: nothing, null or an empty text. */
	private static boolean none(JsonElement v) {
		return v == null || v.isJsonNull() || v.isJsonPrimitive() && v.getAsString().isEmpty();
	}

	private static JsonElement coerce(String type, JsonElement v) {
		boolean none = v == null || v.isJsonNull();
		if (!none && v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()
				&& (type.startsWith("[") || type.startsWith("@") || type.equals("a") || type.equals("o"))) {
			String s = v.getAsString().trim();
			if (s.startsWith("[") || s.startsWith("{")) {
				v = new JsonParser().parse(s);
			} else {
				none = true;
			}
		}
		switch (type.charAt(0)) {
		case 'i':
		case 'l':
		case 'd':
			if (none) {
				return new JsonPrimitive(0);
			}
			if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isBoolean()) {
				return new JsonPrimitive(v.getAsBoolean() ? 1 : 0);
			}
			try {
				double d = Double.parseDouble(v.getAsString());
				return type.equals("d") ? new JsonPrimitive(d) : new JsonPrimitive((long) d);
			} catch (RuntimeException e) {
				return new JsonPrimitive(0);
			}
		case 'b':
			if (none) {
				return new JsonPrimitive(false);
			}
			String b = v.getAsString();
			return new JsonPrimitive(b.equalsIgnoreCase("true") || b.equals("1"));
		case 'a':
			return none || !v.isJsonArray() ? new JsonArray() : v;
		case 'o':
			return none || !v.isJsonObject() ? new JsonObject() : v;
		case 'n':
			return none(v) ? JsonNull.INSTANCE : new JsonPrimitive(v.isJsonPrimitive() ? v.getAsString() : v.toString());
		case '@':
			return make(type.substring(1), none || !v.isJsonObject() ? new JsonObject() : v.getAsJsonObject());
		case '[':
			JsonArray out = new JsonArray();
			if (!none && v.isJsonArray()) {
				for (JsonElement e : v.getAsJsonArray()) {
					out.add(make(type.substring(2, type.length() - 1), e.isJsonObject() ? e.getAsJsonObject() : new JsonObject()));
				}
			}
			return out;
		default:
			if (none) {
				return new JsonPrimitive("");
			}
			return new JsonPrimitive(v.isJsonPrimitive() ? v.getAsString() : v.toString());
		}
	}

	static JsonElement parse(String s) {
		try {
			return new JsonParser().parse(s);
		} catch (RuntimeException e) {
			return JsonNull.INSTANCE;
		}
	}
}
