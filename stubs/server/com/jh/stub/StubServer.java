/*
 * Runs a local HTTP server on 127.0.0.1. It first loads each named routes class by reflection,
 * skipping any that is absent, then retries binding the port every 100 ms and gives up after 51
 * failed tries. Each request is routed by its last path segment. Its body, or its raw query when
 * the body is empty and a query exists, is appended to that segment's list, which `posted` returns
 * as a copy. The route runs under the server's lock, so routes can change the shared JSON from
 * `data` without locking of their own. Unknown segments get 404, an `HttpError` gets its own code,
 * and other exceptions get 500. Replies to paths ending in GetFile go out as ISO-8859-1, one byte
 * per character.
 */
package com.jh.stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's backend servers (every address of assets/ipfile.xml points here):
 * one small HTTP server on 127.0.0.1 that routes by the last path segment ('//' read as '/'),
 * answers from the seed data stubs/server/data/&lt;part&gt;.json kept in memory, and lists what was posted.
 * The routes of each part come from com.jh.stub.&lt;Part&gt;Routes.register(StubServer);
 * the message relay (com.jh.stub.MessageRelay) is started beside it when present.
 */
public class StubServer {
	private static final String[] PARTS = { "StartupRoutes", "LoginRoutes", "NewsHomeRoutes", "NewsRoutes",
			"ContactRoutes", "AdsRoutes", "GoldRoutes", "DiscloseRoutes", "UploadRoutes", "CommonRoutes" };

	public interface Route {
		String answer(Request req) throws Exception;
	}

	/** 路由抛出它即以该状态码回答（如 401：会话失效） */
	public static class HttpError extends Exception {
		private static final long serialVersionUID = 1L;
		public final int code;

		public HttpError(int code) {
			super("HTTP " + code);
			this.code = code;
		}
	}

	public static class Request {
		public String path;
		public Map<String, String> query = new HashMap<String, String>();
		public String body;
		public Map<String, String> headers = new HashMap<String, String>();
	}

	private HttpServer http;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, List<String>> posted = new HashMap<String, List<String>>();
	private final Map<String, JsonObject> data = new HashMap<String, JsonObject>();

	public static StubServer start(int port) {
		final StubServer s = new StubServer();
		for (String name : PARTS) {
			try {
				Class.forName("com.jh.stub." + name).getMethod("register", StubServer.class).invoke(null, s);
			} catch (ClassNotFoundException e) {
				// part not written: skipped
			} catch (Exception e) {
				throw new RuntimeException(name, e);
			}
		}
		// 刚停下的服务器可能还没放开端口：稍等再试
		for (int i = 0; s.http == null; i++) {
			try {
				s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			} catch (Exception e) {
				if (i == 50) {
					throw new RuntimeException(e);
				}
				pause();
			}
		}
		s.http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) {
				s.handle(ex);
			}
		});
		s.http.start();
		relay("start");
		return s;
	}

	public void stop() {
		relay("stop");
		http.stop(0);
	}

	private static void relay(String what) {
		for (int i = 0; ; i++) {
			try {
				Class.forName("com.jh.stub.MessageRelay").getMethod(what).invoke(null);
				return;
			} catch (ClassNotFoundException e) {
				return; // no relay
			} catch (Exception e) {
				if (i == 50) {
					throw new RuntimeException(e);
				}
				pause();
			}
		}
	}

	private static void pause() {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized void route(String method, Route r) {
		routes.put(method, r);
	}

	/** 种子数据，解析一次后常驻内存，可修改 */
	public synchronized JsonObject data(String part) {
		JsonObject o = data.get(part);
		if (o == null) {
			File f = new File(System.getProperty("stub.data", "stubs/server/data"), part + ".json");
			o = new JsonObject();
			if (f.exists()) {
				try {
					Reader r = new InputStreamReader(new java.io.FileInputStream(f), "UTF-8");
					o = JsonParser.parseReader(r).getAsJsonObject();
					r.close();
				} catch (Exception e) {
					throw new RuntimeException(f.getPath(), e);
				}
			}
			data.put(part, o);
		}
		return o;
	}

	/** 该方法收到的所有请求体（无请求体时为查询串），按先后 */
	public synchronized List<String> posted(String method) {
		List<String> l = posted.get(method);
		return l == null ? new ArrayList<String>() : new ArrayList<String>(l);
	}

	private void handle(HttpExchange ex) {
		int code = 200;
		String reply;
		try {
			Request req = new Request();
			req.path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
			String rawQuery = ex.getRequestURI().getRawQuery();
			if (rawQuery != null) {
				for (String kv : rawQuery.split("&")) {
					int i = kv.indexOf('=');
					if (i > 0) {
						req.query.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"),
								URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
					}
				}
			}
			for (String h : ex.getRequestHeaders().keySet()) {
				req.headers.put(h, ex.getRequestHeaders().getFirst(h));
			}
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			req.body = buf.toString("UTF-8");
			String p = req.path.endsWith("/") ? req.path.substring(0, req.path.length() - 1) : req.path;
			String method = p.substring(p.lastIndexOf('/') + 1);
			Route r;
			synchronized (this) {
				List<String> l = posted.get(method);
				if (l == null) {
					l = new ArrayList<String>();
					posted.put(method, l);
				}
				l.add(req.body.length() > 0 || rawQuery == null ? req.body : rawQuery);
				r = routes.get(method);
			}
			if (r == null) {
				code = 404;
				reply = "{}";
			} else {
				synchronized (this) {
					reply = r.answer(req);
				}
			}
		} catch (HttpError e) {
			code = e.code;
			reply = "{}";
		} catch (Exception e) {
			code = 500;
			reply = "{\"IsSuccess\":false,\"Message\":\"" + e + "\"}";
		}
		try {
			// GetFile 的回答是文件本身：一个字符一个字节
			byte[] out = (reply == null ? "" : reply).getBytes(ex.getRequestURI().getPath().endsWith("GetFile") ? "ISO-8859-1" : "UTF-8");
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			ex.close();
		}
	}

	public static void main(String[] args) {
		int port = Integer.getInteger("stub.port", 8765);
		start(port);
		System.out.println("stand-in server on http://127.0.0.1:" + port + "/");
	}

	/** 24 位纯色 BMP（各分量取 0..127）；回复按文本发出，宽高要让头里的字节也都小于 0x80 */
	static String bmp(int w, int h, int seed) {
		int size = 54 + w * 3 * h;
		int[] head = { 'B', 'M', size, size >> 8, size >> 16, 0, 0, 0, 0, 0, 54, 0, 0, 0, 40, 0, 0, 0, w, w >> 8, 0, 0,
				h, h >> 8, 0, 0, 1, 0, 24, 0, 0, 0, 0, 0, (size - 54), (size - 54) >> 8, (size - 54) >> 16, 0 };
		StringBuilder b = new StringBuilder(size);
		for (int i = 0; i < 54; i++) {
			b.append((char) (i < head.length ? head[i] & 0xFF : 0));
		}
		char blue = (char) (seed & 0x7F), green = (char) ((seed >> 8) & 0x7F), red = (char) ((seed >> 16) & 0x7F);
		for (int i = 0; i < w * h; i++) {
			b.append(blue).append(green).append(red);
		}
		return b.toString();
	}
}
