// Stand-in for the app's backend (sessions, pro status, live posts, competition heartbeats): a small HTTP server on 127.0.0.1.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Answers as the app's client code expects: POST /sessions (gzip multipart) 200, GET
 * /users/prostatus/{token} 200 only for tokens marked pro (else 403), POST /live (gzip JSON)
 * liveStatus, POST /competition (gzip JSON) 200 with {"success":true}. Malformed bodies get 400.
 * Everything received is kept, in order, for reading back.
 */
public class BackendServer {

	/** One received session upload: its multipart parts by name (session JSON, gpsFile bytes). */
	public final List<Map<String, byte[]>> sessions = Collections.synchronizedList(new ArrayList<>());
	public final List<JSONObject> live = Collections.synchronizedList(new ArrayList<>());
	public final List<JSONObject> competition = Collections.synchronizedList(new ArrayList<>());
	/** Every request line received, e.g. "GET /users/prostatus/abc". */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	/** Text files that GET /files/{name} serves (HeightAlgoModule.prepareFiles fetches them), by name. */
	public final Map<String, String> files = Collections.synchronizedMap(new LinkedHashMap<>());
	/** The status /live answers with (the client raises a "serverevent" for 201 and 202). */
	public volatile int liveStatus = 200;

	private final Set<String> proTokens = Collections.synchronizedSet(new HashSet<>());
	private final HttpServer server;

	public BackendServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** The base URL, as HeightAlgoModule.endpoint takes it. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Marks a token as a pro user's; no token is pro otherwise. */
	public void markPro(String token) {
		proTokens.add(token);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		requests.add(method + " " + path);
		int status = 404;
		String reply = "";
		try {
			byte[] body = read(exchange.getRequestBody());
			if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
				body = read(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
			}
			if (method.equals("GET") && path.startsWith("/users/prostatus/")) {
				boolean pro = proTokens.contains(path.substring("/users/prostatus/".length()));
				status = pro ? 200 : 403;
				reply = "{\"pro\":" + pro + "}";
			} else if (method.equals("POST") && path.equals("/sessions")) {
				Map<String, byte[]> parts = multipart(body, exchange.getRequestHeaders().getFirst("Content-Type"));
				new JSONObject(new String(parts.get("session"), StandardCharsets.UTF_8));
				sessions.add(parts);
				status = 200;
				reply = "{\"success\":true}";
			} else if (method.equals("POST") && path.equals("/live")) {
				live.add(new JSONObject(new String(body, StandardCharsets.UTF_8)));
				status = liveStatus;
				reply = "{\"success\":true}";
			} else if (method.equals("GET") && path.startsWith("/files/") && files.containsKey(path.substring(7))) {
				status = 200;
				reply = files.get(path.substring(7));
			} else if (method.equals("POST") && path.equals("/competition")) {
				competition.add(new JSONObject(new String(body, StandardCharsets.UTF_8)));
				status = 200;
				reply = "{\"success\":true}";
			}
		} catch (IOException | JSONException | RuntimeException e) {
			status = 400;
			reply = "{\"success\":false}";
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Splits a multipart/form-data body into its parts' contents by field name. */
	private static Map<String, byte[]> multipart(byte[] body, String contentType) throws IOException {
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0 || !contentType.startsWith("multipart/form-data")) {
			throw new IOException("not multipart: " + contentType);
		}
		// ISO-8859-1 maps each byte to one char, so indexes are byte offsets and file bytes survive.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + contentType.substring(at + "boundary=".length());
		Map<String, byte[]> parts = new LinkedHashMap<>();
		int start = text.indexOf(delimiter);
		while (start >= 0 && !text.startsWith("--", start + delimiter.length())) {
			int headersStart = start + delimiter.length() + 2;
			int headersEnd = text.indexOf("\r\n\r\n", headersStart);
			int next = text.indexOf("\r\n" + delimiter, headersEnd);
			if (headersEnd < 0 || next < 0) {
				throw new IOException("truncated multipart body");
			}
			String headers = text.substring(headersStart, headersEnd);
			int name = headers.indexOf("name=\"");
			String field = headers.substring(name + 6, headers.indexOf('"', name + 6));
			parts.put(field, text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
			start = next + 2;
		}
		if (start < 0) {
			throw new IOException("no closing delimiter");
		}
		return parts;
	}
}
