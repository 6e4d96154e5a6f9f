// The app's backend replacement for local runs and tests (not part of the app): one small plain-JDK
// server that answers every *.php endpoint the app calls, the outside image search and the images it
// serves, from in-memory state seeded by stubs/server/seed.txt. This file: start-up, TLS keystore,
// request parsing (forms, queries, multipart), dispatch and the JSON writer.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Server {

	/** One endpoint: computes a reply from the store and the request. */
	interface Endpoint { Reply handle(Req r) throws Exception; }

	/** Thrown by an endpoint to answer {"code": code} (e.g. 600 wrong token, 601 revoked token). */
	static final class Fail extends Exception {
		private static final long serialVersionUID = 1L;
		final String code;
		Fail(String code) { super(code); this.code = code; }
	}

	static final Map<String, Endpoint> ENDPOINTS = new HashMap<>();
	static Store store;
	static int httpPort;

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		Path seed = args.length > 0 ? Path.of(args[0]) : defaultSeed();
		store = Store.load(seed);
		Accounts.register(ENDPOINTS);
		Social.register(ENDPOINTS);
		Questions.register(ENDPOINTS);
		Images.register(ENDPOINTS);

		httpPort = Integer.getInteger("stub.http.port", 80);
		int httpsPort = Integer.getInteger("stub.https.port", 443);
		Path keystore = Path.of(System.getProperty("stub.keystore", "target/stub-tls.p12"));
		Path hosts = Path.of(System.getProperty("stub.hosts",
				seed.toAbsolutePath().getParent().getParent().resolve("hosts").toString()));
		ensureKeystore(keystore, hosts);

		String bind = System.getProperty("stub.bind", "127.0.0.1");
		InetAddress loopback = InetAddress.getByName(bind);
		HttpServer http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 64);
		http.createContext("/", Server::exchange);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		tlsFront(sslContext(keystore).getServerSocketFactory().createServerSocket(httpsPort, 64, loopback), loopback);
		System.out.println("stubserver: seed " + seed + ", http " + bind + ":" + httpPort
				+ ", https " + bind + ":" + httpsPort + ", keystore " + keystore);
	}

	private static Path defaultSeed() {
		for (String name : new String[] { "stubs/server/seed.txt", "stubs/server/seed.json" }) {
			if (Files.exists(Path.of(name))) return Path.of(name);
		}
		return Path.of("stubs/server/seed.txt");
	}

	// ------------------------------------------------------------------ TLS

	/** Host names of the hosts file (every word after the address on each non-comment line). */
	static List<String> hostNames(Path hosts) throws Exception {
		Set<String> names = new LinkedHashSet<>();
		for (String line : Files.readAllLines(hosts, StandardCharsets.UTF_8)) {
			int hash = line.indexOf('#');
			if (hash >= 0) line = line.substring(0, hash);
			String[] words = line.trim().split("\\s+");
			for (int i = 1; i < words.length; i++) names.add(words[i].toLowerCase());
		}
		return new ArrayList<>(names);
	}

	/** Creates the PKCS12 keystore with keytool when the file is absent (SAN: hosts file, localhost, 127.0.0.1). */
	static void ensureKeystore(Path keystore, Path hosts) throws Exception {
		if (Files.exists(keystore)) return;
		Path parent = keystore.toAbsolutePath().getParent();
		if (parent != null) Files.createDirectories(parent);
		StringBuilder san = new StringBuilder("SAN=");
		for (String host : hostNames(hosts)) san.append("dns:").append(host).append(',');
		san.append("dns:localhost,ip:127.0.0.1");
		Path keytool = Path.of(System.getProperty("java.home"), "bin", "keytool");
		List<String> cmd = Arrays.asList(Files.exists(keytool) ? keytool.toString() : "keytool",
				"-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-storetype", "PKCS12", "-keystore", keystore.toString(), "-storepass", "changeit",
				"-keypass", "changeit", "-dname", "CN=quiz-server.example, OU=stub, O=stub", "-ext", san.toString());
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0 || !Files.exists(keystore)) {
			throw new IllegalStateException("keytool failed: " + out);
		}
		System.out.println("stubserver: created keystore " + keystore + " (" + san + ")");
	}

	private static SSLContext sslContext(Path keystore) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keystore)) { ks.load(in, "changeit".toCharArray()); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/**
	 * https: TLS ends here and each connection's request goes on to the http listener. The request
	 * line is escaped on the way (web servers take characters such as '|' raw in a query, as the
	 * library's image search sends them; the JDK server answers 400 to them) and the request is sent
	 * with "Connection: close" and "X-Forwarded-Proto: https" (the API answers https only), so one request a connection; the reply is piped back as it comes.
	 */
	private static void tlsFront(ServerSocket front, InetAddress loopback) {
		ExecutorService pool = Executors.newCachedThreadPool();
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket client = front.accept();
					pool.execute(() -> relay(client, loopback, pool));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, "stubserver-tls");
		accept.start();
	}

	private static void relay(Socket client, InetAddress loopback, ExecutorService pool) {
		try (client; Socket inner = new Socket(loopback, httpPort)) {
			InputStream in = client.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			for (int b, last = 0; last != 0x0d0a0d0a && (b = in.read()) >= 0; last = last << 8 | b) head.write(b);
			String h = head.toString(StandardCharsets.ISO_8859_1);
			int eol = h.indexOf("\r\n");
			if (eol < 0) return;
			StringBuilder line = new StringBuilder();
			for (char c : h.substring(0, eol).toCharArray()) {
				boolean legal = c > ' ' && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0 || c == ' ';
				line.append(legal ? String.valueOf(c) : String.format("%%%02X", (int) c));
			}
			String headers = h.substring(eol + 2).replaceAll("(?im)^connection:[^\r\n]*\r\n", "");
			OutputStream up = inner.getOutputStream();
			up.write((line + "\r\nConnection: close\r\nX-Forwarded-Proto: https\r\n" + headers).getBytes(StandardCharsets.ISO_8859_1));
			up.flush();
			pool.execute(() -> {
				try { in.transferTo(up); } catch (IOException e) { /* closed with the reply */ }
			});
			inner.getInputStream().transferTo(client.getOutputStream());
		} catch (IOException e) {
			// a client that goes away, or a failed handshake: nothing to answer
		}
	}

	// ------------------------------------------------------------------ dispatch

	private static void exchange(HttpExchange ex) {
		Reply reply;
		String path = ex.getRequestURI().getRawPath();
		try {
			Req req = Req.parse(ex);
			if (path.endsWith(".php")) {
				String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
				Endpoint endpoint = ENDPOINTS.get(name);
				if (endpoint == null) {
					reply = json(404, code("400"));
				} else if (!"https".equals(ex.getRequestHeaders().getFirst("X-Forwarded-Proto"))) {
					reply = json(403, code("400")); // the API answers over https only: no credentials in clear
				} else {
					synchronized (store) {
						try { reply = endpoint.handle(req); }
						catch (Fail f) { reply = json(code(f.code)); }
					}
				}
			} else if (path.startsWith("/ajax/services/search/images")) {
				synchronized (store) { reply = Images.search(req); }
			} else if (path.startsWith("/images/")) {
				synchronized (store) { reply = Images.served(path.substring("/images/".length())); }
			} else if (path.matches("/\\d+/picture")) {
				synchronized (store) { reply = Images.facebookPicture(Long.parseLong(path.substring(1, path.indexOf('/', 1)))); }
			} else {
				reply = json(404, code("400"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = json(500, code("400"));
		}
		try {
			ex.getResponseHeaders().set("Content-Type", reply.type);
			boolean head = "HEAD".equals(ex.getRequestMethod());
			ex.sendResponseHeaders(reply.status, head ? -1 : reply.body.length);
			if (!head) try (OutputStream os = ex.getResponseBody()) { os.write(reply.body); }
			System.out.println("stubserver: " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host")
					+ path + " -> " + reply.status + " " + reply.type + " " + reply.body.length + "B");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	// ------------------------------------------------------------------ request

	/** A parsed request: query and body fields (the LAST of a repeated key wins), and an uploaded file. */
	static final class Req {
		final Map<String, String> fields = new HashMap<>();
		byte[] file;
		String fileName = "", rawQuery = "";

		static Req parse(HttpExchange ex) throws Exception {
			Req r = new Req();
			r.rawQuery = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
			r.form(r.rawQuery);
			byte[] body;
			try (InputStream in = ex.getRequestBody()) { body = in.readAllBytes(); }
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/")) {
				r.multipart(body, param(type, "boundary"));
			} else if (body.length > 0) {
				r.form(new String(body, StandardCharsets.UTF_8));
			}
			return r;
		}

		void form(String raw) {
			if (raw == null || raw.isEmpty()) return;
			for (String pair : raw.split("&")) {
				if (pair.isEmpty()) continue;
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
				fields.put(decode(k), decode(v));
			}
		}

		static String decode(String s) {
			try { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
			catch (IllegalArgumentException e) { return s.replace('+', ' '); }
		}

		void multipart(byte[] body, String boundary) {
			if (boundary == null) return;
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
				int next = indexOf(body, delim, start);
				if (next < 0) break;
				int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (headerEnd < 0 || headerEnd > next) break;
				String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
				int end = next;
				if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
				byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(end, headerEnd + 4));
				String name = null, fname = null, charset = "UTF-8";
				for (String h : headers.split("\r\n")) {
					String lower = h.toLowerCase();
					if (lower.startsWith("content-disposition:")) { name = param(h, "name"); fname = param(h, "filename"); }
					if (lower.startsWith("content-type:") && param(h, "charset") != null) charset = param(h, "charset");
				}
				if (name != null) {
					if (fname != null) { file = content; fileName = fname; fields.put(name, fname); }
					else fields.put(name, new String(content, Charset.isSupported(charset) ? Charset.forName(charset) : StandardCharsets.UTF_8));
				}
				pos = next;
			}
		}

		/** Value of a header parameter (name=value or name="value"), null if absent. */
		static String param(String header, String key) {
			for (String part : header.split(";")) {
				String p = part.trim();
				int eq = p.indexOf('=');
				if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(key)) {
					String v = p.substring(eq + 1).trim();
					if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
					return v;
				}
			}
			return null;
		}

		static int indexOf(byte[] data, byte[] what, int from) {
			outer:
			for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
				for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
				return i;
			}
			return -1;
		}

		boolean has(String k) { return fields.containsKey(k); }
		String str(String k) { String v = fields.get(k); return v == null ? "" : v; }
		int num(String k, int def) {
			try { return Integer.parseInt(str(k).trim()); } catch (NumberFormatException e) { return def; }
		}
		long lng(String k, long def) {
			try { return Long.parseLong(str(k).trim()); } catch (NumberFormatException e) { return def; }
		}
	}

	// ------------------------------------------------------------------ replies and JSON

	static final class Reply {
		final int status; final String type; final byte[] body;
		Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
	}

	static Reply json(Object value) { return json(200, value); }

	static Reply json(int status, Object value) {
		return new Reply(status, "application/json; charset=UTF-8", toJson(value).getBytes(StandardCharsets.UTF_8));
	}

	static Reply image(byte[] bytes) {
		String type = "application/octet-stream";
		if (bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8) type = "image/jpeg";
		else if (bytes.length > 3 && bytes[0] == (byte) 0x89 && bytes[1] == 'P') type = "image/png";
		else if (bytes.length > 3 && bytes[0] == 'G' && bytes[1] == 'I') type = "image/gif";
		return new Reply(200, type, bytes);
	}

	/** An ordered JSON object from key/value pairs. */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> code(String code) { return obj("code", code); }

	/** {"code":"200", k1: v1, ...} */
	static Reply ok(Object... kv) {
		Map<String, Object> m = code("200");
		m.putAll(obj(kv));
		return json(m);
	}

	static String toJson(Object v) {
		StringBuilder sb = new StringBuilder();
		write(sb, v);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object v) {
		if (v == null) sb.append("null");
		else if (v instanceof String) quote(sb, (String) v);
		else if (v instanceof Number || v instanceof Boolean) sb.append(v);
		else if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first) sb.append(',');
				first = false;
				quote(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (v instanceof Collection) {
			sb.append('[');
			boolean first = true;
			for (Object o : (Collection<?>) v) {
				if (!first) sb.append(',');
				first = false;
				write(sb, o);
			}
			sb.append(']');
		} else quote(sb, v.toString());
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			}
		}
		sb.append('"');
	}

	/** Slice [start, start + size) of a list, empty when out of range. */
	static <T> List<T> page(List<T> list, int start, int size) {
		if (start < 0) start = 0;
		if (start >= list.size()) return new ArrayList<>();
		return new ArrayList<>(list.subList(start, Math.min(list.size(), start + size)));
	}
}
