package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend (the OA server, which can't be had): a plain JDK HttpServer on
 * 127.0.0.1 at a free port, answering {@code .../OA/phoneX.do?method=NAME} (GET query, POST form or
 * multipart) with one handler per method the client calls, the college calls
 * {@code .../College_new/OACollege...!NAME.action}, and the files it holds. Its data is the
 * in-memory {@link Store}, seeded from stubs/server/seed.json. Replies are ASCII JSON (non-ASCII as
 * \\u escapes), so the client's GBK decoding reads them right.
 */
public class OAServer {

	/** One method of the backend. Returns a JSONObject, a JSONArray or a {@link Reply}. */
	public interface Method {
		Object answer(Call call) throws Exception;
	}

	/** What the session check answers; MyJsonResponseHandler looks for "loginout". */
	public static final String LOGINOUT = "loginout:登录已失效，请重新登录";

	public final Store store;
	private final HttpServer http;
	private final Map<String, Method> methods = new HashMap<String, Method>();
	private final Map<String, Boolean> keyed = new HashMap<String, Boolean>();
	private final Map<String, Method> paths = new HashMap<String, Method>();
	private final int port;

	public static OAServer start() {
		try {
			return new OAServer(Store.seed());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private OAServer(Store store) throws IOException {
		this.store = store;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		port = http.getAddress().getPort();
		store.baseUrl = url();
		new LoginMethods().register(this);
		new HomeMethods().register(this);
		new ApplyMethods().register(this);
		new ClaimMethods().register(this);
		new WtrMethods().register(this);
		new FapiaoMethods().register(this);
		new CarMethods().register(this);
		new FinanceMethods().register(this);
		new CollegeMethods().register(this);
		new SettingMethods().register(this);
		new ConfirmMethods().register(this);
		new NoticeMethods().register(this);
		new MiscMethods().register(this);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	/** The address the app's server setting takes: http://127.0.0.1:PORT/OA/ */
	public String url() {
		return "http://127.0.0.1:" + port + "/OA/";
	}

	/** http://127.0.0.1:PORT, the host part (the college calls add their own path). */
	public String host() {
		return "http://127.0.0.1:" + port;
	}

	public void stop() {
		http.stop(0);
	}

	/**
	 * Registers a method of phoneX.do ({@code file} = "phone5_61.do", ...), or of the college
	 * server ({@code file} = "college"). A keyed method answers the loginout refusal unless the
	 * call's key belongs to a session.
	 */
	public void on(String file, String method, boolean needsKey, Method m) {
		methods.put(file + "/" + method, m);
		keyed.put(file + "/" + method, needsKey);
	}

	/**
	 * Registers the answer to a plain path of this host, e.g. an outside server's API that a
	 * setting points at this stand-in ("/telematics/v3/weather").
	 */
	public void onPath(String path, Method m) {
		paths.put(path, m);
	}

	public static JSONObject refuse(String info) {
		JSONObject o = new JSONObject();
		try {
			o.put("status", 0);
			o.put("info", info);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	public static JSONObject ok(String info) {
		JSONObject o = new JSONObject();
		try {
			o.put("status", 1);
			o.put("info", info);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String rawPath = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
			String name = rawPath.substring(rawPath.lastIndexOf('/') + 1);
			Call call = new Call(ex, store);
			String file;
			String method;
			if (name.endsWith(".do")) {
				file = name;
				method = call.opt("method");
			} else if (name.contains("!") && name.endsWith(".action")) {
				file = "college";
				method = name.substring(name.indexOf('!') + 1, name.length() - ".action".length());
			} else if (paths.containsKey(rawPath)) {
				Object answer;
				synchronized (store) {
					answer = paths.get(rawPath).answer(call);
				}
				send(ex, answer instanceof Reply ? (Reply) answer : Reply.json(answer));
				return;
			} else {
				Reply r = store.file(rawPath);
				send(ex, r != null ? r : Reply.notFound());
				return;
			}
			Method m = methods.get(file + "/" + method);
			if (m == null) {
				System.err.println("stand-in: no method " + file + " " + method);
				send(ex, Reply.notFound());
				return;
			}
			Object answer;
			if (keyed.get(file + "/" + method) && call.user == null) {
				answer = refuse(LOGINOUT);
			} else {
				synchronized (store) {
					try {
						answer = m.answer(call);
					} catch (Call.Refusal r) {
						answer = refuse(r.getMessage());
					}
				}
			}
			send(ex, answer instanceof Reply ? (Reply) answer : Reply.json(answer));
		} catch (Throwable t) {
			t.printStackTrace();
			send(ex, new Reply(500, "text/plain", String.valueOf(t).getBytes("UTF-8")));
		}
	}

	private static void send(HttpExchange ex, Reply r) throws IOException {
		ex.getResponseHeaders().set("Content-Type", r.contentType);
		for (Map.Entry<String, String> h : r.headers.entrySet()) {
			ex.getResponseHeaders().set(h.getKey(), h.getValue());
		}
		ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(r.body);
		out.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	/** org.json text with every non-ASCII character as a \\u escape (they occur only in strings). */
	static String ascii(String json) {
		StringBuilder sb = new StringBuilder(json.length());
		for (int i = 0; i < json.length(); i++) {
			char c = json.charAt(i);
			if (c < 0x80) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/** An answer with its own status, type, headers and bytes. */
	public static class Reply {
		public final int status;
		public final String contentType;
		public final byte[] body;
		public final Map<String, String> headers = new HashMap<String, String>();

		public Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Reply json(Object o) {
			String text = o instanceof JSONObject || o instanceof JSONArray ? o.toString() : String.valueOf(o);
			return new Reply(200, "application/json;charset=GBK", ascii(text).getBytes(Charset.forName("US-ASCII")));
		}

		public static Reply notFound() {
			return new Reply(404, "text/plain", new byte[0]);
		}
	}
}
