/*
 * Sends a JSON body by POST and returns the UTF-8 reply, retrying on I/O failure and reporting an
 * expired session through a handler shared by all clients. Timeouts, retry count and extra headers
 * are set on each instance before calling request or requestGzip.
 */
package com.jh.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * POST 一个 JSON 请求体, 返回服务器的回复文本 (UTF-8).
 * 会话失效规则: 服务器以 HTTP 401 回答即表示会话失效, 此时调用 setSessionHandler 设置的
 * SessionInvalideHandler.process(), 然后抛出 JHIOException. 其他非 2xx 回答也抛出 JHIOException.
 * 连接或读写失败时按 setRetryTimes 的次数重试.
 */
public class JHHttpClient {

	public interface SessionInvalideHandler {
		void process();
	}

	/**
	 * Static, so one handler set at startup serves every client instance.
	 */
	private static SessionInvalideHandler sessionHandler;

	private int connectTimeout = 15000;

	private int readTimeout = 30000;

	private int retryTimes = 0;

	/**
	 * Extra headers are sent on every request from this client.
	 */
	private HashMap<String, String> headers = new HashMap<String, String>();

	public static void setSessionHandler(SessionInvalideHandler handler) {
		sessionHandler = handler;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
	}

	/**
	 * Merges into the existing headers; a repeated key replaces the older value.
	 */
	public void setHeaders(HashMap<String, String> headers) {
		this.headers.putAll(headers);
	}

	public String request(String url, String body) {
		return post(url, body, false);
	}

	/**
	 * 同 request, 但请服务器压缩回复 (Accept-Encoding: gzip) 并解压.
	 */
	public String requestGzip(String url, String body) {
		return post(url, body, true);
	}

	private String post(String url, String body, boolean gzip) {
		IOException last = null;
		// The loop makes retryTimes + 1 attempts: 0 means a single try, 2 means up to three.
		for (int i = 0; i <= retryTimes; i++) {
			try {
				return postOnce(url, body, gzip);
			} catch (IOException e) {
				last = e;
			}
		}
		// Only after the last attempt fails is the final IOException wrapped and thrown.
		throw new JHIOException(last);
	}

	private String postOnce(String url, String body, boolean gzip) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			if (gzip) {
				conn.setRequestProperty("Accept-Encoding", "gzip");
			}
			for (Map.Entry<String, String> h : headers.entrySet()) {
				// Custom headers are applied after the defaults, so they can replace Content-Type
				// or Accept-Encoding.
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
			// A null body is sent as an empty body.
			byte[] data = (body == null ? "" : body).getBytes("UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			int code = conn.getResponseCode();
			// JHIOException is unchecked, not an IOException, so a 401 or a non-2xx status leaves
			// post() at once, without a retry.
			if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
				if (sessionHandler != null) {
					sessionHandler.process();
				}
				throw new JHIOException("session invalid");
			}
			if (code < 200 || code >= 300) {
				throw new JHIOException("HTTP " + code + " " + url);
			}
			InputStream in = conn.getInputStream();
			// Decompresses only when the server says the reply is gzip, whatever was asked for.
			if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} finally {
			// The connection is released on success and on every exception path.
			conn.disconnect();
		}
	}
}
