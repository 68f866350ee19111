// Backend replacement (stubs/server): one parsed HTTP request. Parameters come from the query
// string, an application/x-www-form-urlencoded body, a multipart/form-data body (text parts; file
// parts are saved under the server's files folder and served back at /files/...) or a JSON object
// body, merged in that order (later wins), decoded as UTF-8. Parameter names lose all whitespace
// ("groupbuyBean. latitude" -> "groupbuyBean.latitude"); lookups fall back to a case-insensitive
// match ("areaID" finds "areaid").
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Request {

	/** A file part of a multipart body, already saved on disk and reachable by URL. */
	public static final class Upload {
		public final String field;
		public final String filename;
		public final String contentType;
		public final Path path;
		/** Absolute http://127.0.0.1:PORT/files/... URL of the saved file. */
		public final String url;
		public final long size;

		Upload(String field, String filename, String contentType, Path path, String url, long size) {
			this.field = field;
			this.filename = filename;
			this.contentType = contentType;
			this.path = path;
			this.url = url;
			this.size = size;
		}

		@Override
		public String toString() {
			return "file(" + filename + ", " + size + " bytes)";
		}
	}

	private final Server server;
	private final String method;
	private final String path;
	private final String endpoint;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, List<String>> multi = new LinkedHashMap<String, List<String>>();
	private final Map<String, Upload> files = new LinkedHashMap<String, Upload>();
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	/** Builds a request by hand (tests, or calling one endpoint from another). */
	public Request(Server server, String endpoint, Map<String, ?> values) {
		this.server = server;
		this.method = "POST";
		this.path = "/app/" + endpoint;
		this.endpoint = endpoint;
		if (values != null) {
			for (Map.Entry<String, ?> e : values.entrySet()) {
				put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
			}
		}
	}

	Request(Server server, HttpExchange ex) throws IOException {
		this.server = server;
		this.method = ex.getRequestMethod();
		this.path = ex.getRequestURI().getPath();
		String p = path;
		while (p.endsWith("/") && p.length() > 1) {
			p = p.substring(0, p.length() - 1);
		}
		this.endpoint = p.substring(p.lastIndexOf('/') + 1);
		for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
			if (!h.getValue().isEmpty()) {
				headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
			}
		}
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) {
			parseForm(q);
		}
		byte[] body = readAll(ex.getRequestBody());
		if (body.length > 0) {
			String ct = header("content-type");
			String lct = ct == null ? "" : ct.toLowerCase(Locale.ROOT);
			if (lct.startsWith("multipart/")) {
				parseMultipart(body, boundary(ct));
			} else if (lct.contains("json") || (lct.isEmpty() && firstNonBlank(body) == '{')) {
				parseJson(new String(body, StandardCharsets.UTF_8));
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8));
			}
		}
	}

	// ---------------------------------------------------------------- access

	public Server server() {
		return server;
	}

	public Store store() {
		return server.store();
	}

	public String method() {
		return method;
	}

	public String path() {
		return path;
	}

	/** Last path segment, e.g. "hairLogin.do". */
	public String endpoint() {
		return endpoint;
	}

	public String header(String name) {
		return headers.get(name.toLowerCase(Locale.ROOT));
	}

	/** All parameters (names without whitespace), last value wins. */
	public Map<String, String> params() {
		return Collections.unmodifiableMap(params);
	}

	public Map<String, Upload> files() {
		return Collections.unmodifiableMap(files);
	}

	public Upload file(String name) {
		return files.get(clean(name));
	}

	public boolean has(String name) {
		return key(name) != null;
	}

	/** The raw value, or null when absent. */
	public String get(String name) {
		String k = key(name);
		return k == null ? null : params.get(k);
	}

	/** Every value sent under the name (for repeated keys). */
	public List<String> values(String name) {
		String k = key(name);
		List<String> l = k == null ? null : multi.get(k);
		return l == null ? new ArrayList<String>() : new ArrayList<String>(l);
	}

	/** The value trimmed, or def when absent. */
	public String get(String name, String def) {
		String v = get(name);
		return v == null ? def : v.trim();
	}

	/** The value trimmed, "" when absent. */
	public String text(String name) {
		return get(name, "");
	}

	/** Whole number; "12.0" reads as 12; absent, blank, "null" or bad text gives def. */
	public long number(String name, long def) {
		return Util.toLong(get(name), def);
	}

	public int integer(String name, int def) {
		return (int) Util.toLong(get(name), def);
	}

	public double decimal(String name, double def) {
		return Util.toDouble(get(name), def);
	}

	/** pageNo, 1-based, at least 1. */
	public int pageNo() {
		return Math.max(1, integer("pageNo", 1));
	}

	/** pageSize, default def, at least 1. */
	public int pageSize(int def) {
		int n = integer("pageSize", def);
		return n < 1 ? def : n;
	}

	/** Short text for logs: long values (Base64) are cut. */
	public String describe() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			String v = e.getValue();
			if (v.length() > 60) {
				v = v.substring(0, 40) + "...(" + v.length() + " chars)";
			}
			sb.append(e.getKey()).append('=').append(v);
		}
		for (Upload u : files.values()) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(u.field).append('=').append(u);
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- parsing

	private String key(String name) {
		String c = clean(name);
		if (params.containsKey(c)) {
			return c;
		}
		for (String k : params.keySet()) {
			if (k.equalsIgnoreCase(c)) {
				return k;
			}
		}
		return null;
	}

	static String clean(String name) {
		StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isWhitespace(c) && c != '\u00a0') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private void put(String name, String value) {
		String k = clean(name);
		if (k.isEmpty()) {
			return;
		}
		params.put(k, value);
		List<String> l = multi.get(k);
		if (l == null) {
			l = new ArrayList<String>();
			multi.put(k, l);
		}
		l.add(value);
	}

	private void parseForm(String s) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			// a stray '%' that is not an escape: keep the text as it came
			return s;
		}
	}

	@SuppressWarnings("unchecked")
	private void parseJson(String s) {
		try {
			Object o = Json.parse(s);
			if (o instanceof Map) {
				for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
					Object v = e.getValue();
					put(e.getKey(), v == null ? "" : (v instanceof String ? (String) v : Json.write(v)));
				}
			}
		} catch (IllegalArgumentException e) {
			parseForm(s);
		}
	}

	private static String boundary(String contentType) {
		for (String part : contentType.split(";")) {
			String t = part.trim();
			if (t.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
				String b = t.substring(9).trim();
				if (b.startsWith("\"") && b.endsWith("\"") && b.length() >= 2) {
					b = b.substring(1, b.length() - 1);
				}
				return b;
			}
		}
		return null;
	}

	private void parseMultipart(byte[] body, String boundary) throws IOException {
		if (boundary == null) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // closing delimiter
			}
			start = skipLineEnd(body, start);
			int next = indexOf(body, delim, start);
			if (next < 0) {
				next = body.length;
			}
			int end = next;
			// the CRLF before the next delimiter belongs to the delimiter
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			} else if (end >= 1 && body[end - 1] == '\n') {
				end -= 1;
			}
			if (end > start) {
				part(body, start, end);
			}
			pos = next < body.length ? next : -1;
		}
	}

	private void part(byte[] body, int start, int end) throws IOException {
		int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
		int contentStart;
		if (headerEnd < 0 || headerEnd > end) {
			headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0 || headerEnd > end) {
				return;
			}
			contentStart = headerEnd + 2;
		} else {
			contentStart = headerEnd + 4;
		}
		String head = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
		String name = null;
		String filename = null;
		String type = null;
		for (String line : head.split("\r?\n")) {
			String l = line.toLowerCase(Locale.ROOT);
			if (l.startsWith("content-disposition:")) {
				name = attr(line, "name");
				filename = attr(line, "filename");
			} else if (l.startsWith("content-type:")) {
				type = line.substring(13).trim();
			}
		}
		if (name == null) {
			return;
		}
		int len = Math.max(0, end - contentStart);
		if (filename == null) {
			put(name, new String(body, contentStart, len, StandardCharsets.UTF_8));
			return;
		}
		if (len == 0 && filename.isEmpty()) {
			return; // an empty file slot
		}
		byte[] data = new byte[len];
		System.arraycopy(body, contentStart, data, 0, len);
		String saved = server.saveFile(data, filename);
		Upload u = new Upload(clean(name), filename, type, server.fileOf(saved), saved, len);
		files.put(u.field, u);
	}

	/** Reads name="value" (or name=value) from a header line; null when absent. */
	private static String attr(String line, String attr) {
		String l = line.toLowerCase(Locale.ROOT);
		int i = 0;
		while (true) {
			i = l.indexOf(attr + "=", i);
			if (i < 0) {
				return null;
			}
			char before = i == 0 ? ';' : l.charAt(i - 1);
			if (before == ';' || before == ' ' || before == '\t') {
				break;
			}
			i += attr.length();
		}
		int v = i + attr.length() + 1;
		if (v < line.length() && line.charAt(v) == '"') {
			int close = line.indexOf('"', v + 1);
			return close < 0 ? line.substring(v + 1) : line.substring(v + 1, close);
		}
		int semi = line.indexOf(';', v);
		return (semi < 0 ? line.substring(v) : line.substring(v, semi)).trim();
	}

	private static int skipLineEnd(byte[] b, int i) {
		if (i < b.length && b[i] == '\r') {
			i++;
		}
		if (i < b.length && b[i] == '\n') {
			i++;
		}
		return i;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static int firstNonBlank(byte[] b) {
		for (byte x : b) {
			if (x != ' ' && x != '\r' && x != '\n' && x != '\t') {
				return x;
			}
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[16384];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
