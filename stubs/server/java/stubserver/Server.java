// Backend replacement (stubs/server): the HTTP server the app talks to in the start and the tests.
// com.sun.net.httpserver on 127.0.0.1, JDK only. Every path is dispatched by its last segment
// ("/app/hairLogin.do" -> the "hairLogin.do" handler); /files/... serves stored files (uploads,
// and the seed's media from stubs/server/data/media) with Content-Length and byte ranges.
// Endpoint groups are the classes named *Api in this package (see Api); they are found and
// registered at start. Unknown endpoints answer {"resultCode":404,"message":...} and are logged
// on stderr, so missing ones show up.
//
// Settings (system properties):
//   stub.port  port to listen on, 0 (default) = any free port
//   stub.seed  path of the seed file; default: class path resource /seed.json, else
//              stubs/server/data/seed.json under the working folder
//   stub.data  folder holding media/ when it is not on the class path (default stubs/server/data)
//   stub.files folder for uploaded and generated files (default: a new temp folder)
//   stub.log   "false" silences the one-line-per-request log on stdout
//
// App side: URLUtils.BASE_URL = baseUrl() ("http://127.0.0.1:PORT/app/", the app's own shape:
// endpoint names are appended) and URLUtils.BASE_URL_IMAGE = imageBaseUrl()
// ("http://127.0.0.1:PORT", relative image paths starting with "/" are appended).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class Server {

	private static Server shared;

	private final Map<String, Handler> handlers = new LinkedHashMap<String, Handler>();
	private final Map<String, String> owners = new LinkedHashMap<String, String>();
	private final List<String> unknown = Collections.synchronizedList(new ArrayList<String>());
	private final AtomicInteger fileCounter = new AtomicInteger();
	private HttpServer http;
	private ExecutorService pool;
	private int port;
	private volatile Store store;
	private Path filesDir;
	private boolean log = !"false".equals(System.getProperty("stub.log"));
	private String installing = "";

	/** The server of this class loader, started on first use (tests share it). */
	public static synchronized Server shared() {
		if (shared == null) {
			Server s = new Server();
			try {
				s.start();
			} catch (IOException e) {
				throw new IllegalStateException("stub server did not start", e);
			}
			shared = s;
		}
		return shared;
	}

	// ---------------------------------------------------------------- life

	/** Binds 127.0.0.1:stub.port, loads the seed, registers the *Api groups and starts serving. */
	public synchronized Server start() throws IOException {
		if (http != null) {
			return this;
		}
		int wanted = Integer.parseInt(System.getProperty("stub.port", "0").trim());
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), wanted), 64);
		port = http.getAddress().getPort();
		String files = System.getProperty("stub.files");
		filesDir = files != null && !files.trim().isEmpty() ? Paths.get(files.trim()) : Files.createTempDirectory("stubserver-files");
		Files.createDirectories(filesDir);
		store = Store.fromSeed(readSeed(), imageBaseUrl());
		discoverApis();
		pool = Executors.newFixedThreadPool(8, new ThreadFactory() {
			private final AtomicInteger n = new AtomicInteger();

			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stubserver-" + n.incrementAndGet());
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(pool);
		http.createContext("/", this::dispatch);
		http.start();
		return this;
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
		if (pool != null) {
			pool.shutdownNow();
			pool = null;
		}
	}

	public int port() {
		return port;
	}

	/** "http://127.0.0.1:PORT/" */
	public String root() {
		return "http://127.0.0.1:" + port + "/";
	}

	/** "http://127.0.0.1:PORT/app/": the value for URLUtils.BASE_URL. */
	public String baseUrl() {
		return root() + "app/";
	}

	/** "http://127.0.0.1:PORT" (no trailing slash): the value for URLUtils.BASE_URL_IMAGE. */
	public String imageBaseUrl() {
		return "http://127.0.0.1:" + port;
	}

	public Store store() {
		return store;
	}

	/** Replaces the records (e.g. a fresh copy of the seed for a test). */
	public void setStore(Store store) {
		synchronized (this) {
			this.store = store;
		}
	}

	/** A fresh store from the seed file, as at start. */
	public Store loadSeed() throws IOException {
		return Store.fromSeed(readSeed(), imageBaseUrl());
	}

	public Path filesDir() {
		return filesDir;
	}

	public void setLog(boolean on) {
		log = on;
	}

	/** Endpoint names asked for that no group serves, in order (for tests and reports). */
	public List<String> unknownEndpoints() {
		synchronized (unknown) {
			return new ArrayList<String>(unknown);
		}
	}

	// ---------------------------------------------------------------- endpoints

	/** Registers an endpoint ("name.do"); a second registration of a name wins and is warned about. */
	public synchronized Server on(String endpoint, Handler handler) {
		if (handlers.containsKey(endpoint)) {
			System.err.println("[stubserver] endpoint " + endpoint + " registered by " + owners.get(endpoint)
					+ " and again by " + installing + "; the last one is used");
		}
		handlers.put(endpoint, handler);
		owners.put(endpoint, installing);
		return this;
	}

	/** Registers an endpoint group. */
	public synchronized Server install(Api api) {
		String before = installing;
		installing = api.getClass().getSimpleName();
		try {
			api.register(this);
		} finally {
			installing = before;
		}
		return this;
	}

	public synchronized boolean serves(String endpoint) {
		return handlers.containsKey(endpoint);
	}

	public synchronized List<String> endpoints() {
		return new ArrayList<String>(new TreeSet<String>(handlers.keySet()));
	}

	/**
	 * Runs an endpoint in process, without HTTP (tests, or one endpoint using another); returns the
	 * answer as the client would parse it.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> call(String endpoint, Map<String, ?> params) {
		Object out = run(new Request(this, endpoint, params));
		if (out instanceof Map) {
			return Json.parseObject(Json.write(out));
		}
		if (out instanceof String) {
			return Json.parseObject((String) out);
		}
		throw new IllegalStateException(endpoint + " answers no JSON");
	}

	private Object run(Request req) {
		Handler h;
		synchronized (this) {
			h = handlers.get(req.endpoint());
		}
		if (h == null) {
			unknown.add(req.endpoint());
			System.err.println("[stubserver] NO ENDPOINT " + req.endpoint() + " (" + req.describe() + ")");
			return Reply.fail(404, "unknown endpoint " + req.endpoint());
		}
		Store s = store;
		try {
			synchronized (s) {
				Object out = h.handle(req);
				return out == null ? Reply.ok() : out;
			}
		} catch (Reply.Failure f) {
			return Reply.fail(f.code, f.getMessage());
		} catch (Exception e) {
			System.err.println("[stubserver] " + req.endpoint() + " failed (" + req.describe() + ")");
			e.printStackTrace();
			return Reply.fail(500, "server error: " + e);
		}
	}

	// ---------------------------------------------------------------- files

	/** Stores bytes under files/up/ and returns their absolute URL. nameHint gives the extension. */
	public String saveFile(byte[] data, String nameHint) throws IOException {
		String name = nameHint == null ? "" : nameHint.replaceAll(".*[/\\\\]", "");
		String ext = "";
		int dot = name.lastIndexOf('.');
		if (dot >= 0 && name.length() - dot <= 6) {
			ext = name.substring(dot).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9.]", "");
		}
		String file = "up/" + fileCounter.incrementAndGet() + "-" + UUID.randomUUID().toString().substring(0, 8) + ext;
		Path p = filesDir.resolve(file);
		Files.createDirectories(p.getParent());
		Files.write(p, data);
		return fileUrl(file);
	}

	/** Decodes a Base64 image (see Util.decodeBase64) and stores it; null when blank or bad. */
	public String saveBase64Image(String base64) throws IOException {
		byte[] b = Util.decodeBase64(base64);
		if (b == null || b.length == 0) {
			return null;
		}
		return saveFile(b, "image" + Util.imageExtension(b));
	}

	/** Absolute URL of a path under /files/ ("media/startup.png" -> http://127.0.0.1:PORT/files/media/startup.png). */
	public String fileUrl(String relative) {
		String r = relative.startsWith("/") ? relative.substring(1) : relative;
		return root() + "files/" + r;
	}

	/** The stored file behind one of this server's /files/ URLs, or null. */
	public Path fileOf(String url) {
		String prefix = root() + "files/";
		if (url == null || !url.startsWith(prefix)) {
			return null;
		}
		Path p = filesDir.resolve(url.substring(prefix.length())).normalize();
		return p.startsWith(filesDir) ? p : null;
	}

	/** Bytes of a file under /files/ (stored, or seed media), or null. */
	public byte[] readFile(String relative) throws IOException {
		String rel = relative.startsWith("/") ? relative.substring(1) : relative;
		Path p = filesDir.resolve(rel).normalize();
		if (p.startsWith(filesDir) && Files.isRegularFile(p)) {
			return Files.readAllBytes(p);
		}
		if (!rel.startsWith("media/") || rel.contains("..")) {
			return null;
		}
		InputStream in = Server.class.getResourceAsStream("/" + rel);
		if (in != null) {
			try {
				return Request.readAll(in);
			} finally {
				in.close();
			}
		}
		Path d = Paths.get(System.getProperty("stub.data", "stubs/server/data")).resolve(rel);
		return Files.isRegularFile(d) ? Files.readAllBytes(d) : null;
	}

	// ---------------------------------------------------------------- HTTP

	private void dispatch(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				serveFile(ex, URLDecoder.decode(path.substring(7), "UTF-8"));
				return;
			}
			if (path.equals("/") || path.equals("/app/")) {
				send(ex, Raw.text(200, "stub server\nBASE_URL " + baseUrl() + "\nendpoints:\n" + String.join("\n", endpoints()) + "\n"));
				return;
			}
			Request req = new Request(this, ex);
			Object out = run(req);
			if (out instanceof Raw) {
				if (log) {
					log(req, "(" + ((Raw) out).contentType + ")");
				}
				send(ex, (Raw) out);
				return;
			}
			String json = out instanceof String ? (String) out : Json.write(out);
			if (log) {
				Object rc = out instanceof Map ? ((Map<?, ?>) out).get("resultCode") : "?";
				log(req, "resultCode " + rc);
			}
			send(ex, new Raw(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8)));
		} catch (Throwable t) {
			System.err.println("[stubserver] request failed: " + ex.getRequestURI());
			t.printStackTrace();
			try {
				send(ex, new Raw(200, "application/json; charset=utf-8",
						Json.write(Reply.fail(500, "server error: " + t)).getBytes(StandardCharsets.UTF_8)));
			} catch (Throwable ignored) {
				// the client went away
			}
		} finally {
			ex.close();
		}
	}

	private void log(Request req, String result) {
		PrintStream out = System.out;
		out.println("[stubserver] " + req.endpoint() + " (" + req.describe() + ") -> " + result);
	}

	private static void send(HttpExchange ex, Raw raw) throws IOException {
		ex.getResponseHeaders().set("Content-Type", raw.contentType);
		boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
		ex.sendResponseHeaders(raw.status, head ? -1 : (raw.body.length == 0 ? -1 : raw.body.length));
		if (!head && raw.body.length > 0) {
			OutputStream o = ex.getResponseBody();
			o.write(raw.body);
			o.close();
		}
	}

	private void serveFile(HttpExchange ex, String rel) throws IOException {
		Request.readAll(ex.getRequestBody());
		byte[] data = readFile(rel);
		if (data == null) {
			System.err.println("[stubserver] NO FILE /files/" + rel);
			send(ex, Raw.text(404, "no such file"));
			return;
		}
		ex.getResponseHeaders().set("Content-Type", contentType(rel));
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		int from = 0;
		int to = data.length - 1;
		int status = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=") && !range.contains(",") && data.length > 0) {
			String[] se = range.substring(6).trim().split("-", -1);
			try {
				if (se[0].isEmpty()) {
					from = Math.max(0, data.length - Integer.parseInt(se[1]));
				} else {
					from = Integer.parseInt(se[0]);
					if (!se[1].isEmpty()) {
						to = Math.min(to, Integer.parseInt(se[1]));
					}
				}
				if (from > to) {
					ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
					ex.sendResponseHeaders(416, -1);
					return;
				}
				status = 206;
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
			} catch (NumberFormatException e) {
				from = 0;
				to = data.length - 1;
			}
		}
		int len = to - from + 1;
		boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head || len == 0 ? -1 : len);
		if (!head && len > 0) {
			OutputStream o = ex.getResponseBody();
			o.write(data, from, len);
			o.close();
		}
	}

	private static String contentType(String name) {
		String n = name.toLowerCase(Locale.ROOT);
		if (n.endsWith(".png")) {
			return "image/png";
		}
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (n.endsWith(".gif")) {
			return "image/gif";
		}
		if (n.endsWith(".webp")) {
			return "image/webp";
		}
		if (n.endsWith(".mp4")) {
			return "video/mp4";
		}
		if (n.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		if (n.endsWith(".html") || n.endsWith(".htm")) {
			return "text/html; charset=utf-8";
		}
		if (n.endsWith(".json")) {
			return "application/json; charset=utf-8";
		}
		if (n.endsWith(".txt")) {
			return "text/plain; charset=utf-8";
		}
		return "application/octet-stream";
	}

	// ---------------------------------------------------------------- seed and groups

	private static String readSeed() throws IOException {
		String path = System.getProperty("stub.seed");
		if (path != null && !path.trim().isEmpty()) {
			return new String(Files.readAllBytes(Paths.get(path.trim())), StandardCharsets.UTF_8);
		}
		InputStream in = Server.class.getResourceAsStream("/seed.json");
		if (in != null) {
			try {
				return new String(Request.readAll(in), StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		}
		Path p = Paths.get(System.getProperty("stub.data", "stubs/server/data"), "seed.json");
		if (Files.isRegularFile(p)) {
			return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
		}
		System.err.println("[stubserver] no seed.json found: starting empty");
		return "";
	}

	/** Finds every class stubserver.*Api on the class path (folders and jars) and installs it. */
	private void discoverApis() throws IOException {
		ClassLoader cl = Server.class.getClassLoader();
		TreeSet<String> names = new TreeSet<String>();
		Enumeration<URL> dirs = cl.getResources("stubserver");
		while (dirs.hasMoreElements()) {
			URL u = dirs.nextElement();
			if ("file".equals(u.getProtocol())) {
				File[] list;
				try {
					list = new File(u.toURI()).listFiles();
				} catch (Exception e) {
					list = null;
				}
				if (list != null) {
					for (File f : list) {
						names.add(f.getName());
					}
				}
			} else if ("jar".equals(u.getProtocol())) {
				JarFile jar = ((JarURLConnection) u.openConnection()).getJarFile();
				Enumeration<JarEntry> en = jar.entries();
				while (en.hasMoreElements()) {
					String n = en.nextElement().getName();
					if (n.startsWith("stubserver/") && n.indexOf('/', 11) < 0) {
						names.add(n.substring(11));
					}
				}
			}
		}
		for (String n : names) {
			if (!n.endsWith("Api.class") || n.contains("$") || n.equals("Api.class")) {
				continue;
			}
			String cn = "stubserver." + n.substring(0, n.length() - 6);
			try {
				Class<?> c = Class.forName(cn, true, cl);
				if (Api.class.isAssignableFrom(c) && !c.isInterface() && !Modifier.isAbstract(c.getModifiers())) {
					install((Api) c.getDeclaredConstructor().newInstance());
				}
			} catch (Exception e) {
				System.err.println("[stubserver] could not install " + cn + ": " + e);
			}
		}
		if (handlers.isEmpty()) {
			System.err.println("[stubserver] no endpoint groups found on the class path");
		}
	}

	/** Runs the server alone: prints its URLs and serves until killed. */
	public static void main(String[] args) throws Exception {
		if (args.length > 0 && args[0].matches("\\d+")) {
			System.setProperty("stub.port", args[0]);
		}
		Server s = new Server().start();
		System.out.println("stub server: " + s.root());
		System.out.println("BASE_URL=" + s.baseUrl());
		System.out.println("BASE_URL_IMAGE=" + s.imageBaseUrl());
		System.out.println("files: " + s.filesDir());
		System.out.println("endpoints: " + s.endpoints().size());
		System.out.flush();
		Thread.currentThread().join();
	}
}
