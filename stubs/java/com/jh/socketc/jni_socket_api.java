package com.jh.socketc;

import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the native message-socket library (JNI jni_socket_api, whose .so is not in the tree):
 * the same static methods over a plain TCP connection to the stand-in message relay
 * (stubs/server com.jh.stub.MessageRelay, 127.0.0.1:4888).
 * A packet is a map of string keys; wire format: one JSON object per line (UTF-8), string values,
 * a GBK byte value under "&lt;key&gt;_GBK" in Base64. A dropped connection is opened again by the
 * next send, heartbeat or poll, and the user/app registrations are sent again.
 */
public class jni_socket_api {
	private static Socket socket;
	private static Writer out;
	private static String host;
	private static int port;
	/** 本连接登记的 {userId, appId}，第一项由 InitSocketEnv 登记 */
	private static final List<String[]> regs = new ArrayList<String[]>();
	private static final Map<Long, Map<String, Object>> packets = new HashMap<Long, Map<String, Object>>();
	private static final LinkedList<Long> received = new LinkedList<Long>();
	private static long lastId;
	private static long lastTry;

	public static synchronized int InitSocketEnv(String host, int port, String userId, String appId) {
		close();
		jni_socket_api.host = host;
		jni_socket_api.port = port;
		regs.clear();
		regs.add(new String[] { userId, appId });
		return connect() ? 1 : 0;
	}

	public static synchronized void AddApp(String userId, String appId) {
		regs.add(new String[] { userId, appId });
		send(command("XNS_ROUTER", "ADD_APP", userId, appId));
	}

	public static synchronized void RemoveApp(String userId, String appId) {
		for (int i = regs.size() - 1; i >= 0; i--) {
			if (regs.get(i)[0].equals(userId) && regs.get(i)[1].equals(appId)) {
				regs.remove(i);
			}
		}
		send(command("XNS_ROUTER", "REMOVE_APP", userId, appId));
	}

	public static synchronized long CreatePacket() {
		packets.put(++lastId, new HashMap<String, Object>());
		return lastId;
	}

	public static synchronized void SetCommand(long packet, String key, String value) {
		Map<String, Object> p = packets.get(packet);
		if (p != null && value != null) {
			p.put(key, value);
		}
	}

	public static synchronized void SetCommand_GBK(long packet, String key, byte[] value) {
		Map<String, Object> p = packets.get(packet);
		if (p != null && value != null) {
			p.put(key, value);
		}
	}

	/** 发出后包即释放；返回 0 为失败（未连上） */
	public static synchronized int SendPacket(long packet) {
		Map<String, Object> p = packets.remove(packet);
		if (p == null) {
			return 0;
		}
		JsonObject o = new JsonObject();
		for (Map.Entry<String, Object> e : p.entrySet()) {
			if (e.getValue() instanceof byte[]) {
				o.addProperty(e.getKey() + "_GBK", Base64.encodeToString((byte[]) e.getValue(), Base64.NO_WRAP));
			} else {
				o.addProperty(e.getKey(), (String) e.getValue());
			}
		}
		return send(o) ? 1 : 0;
	}

	public static synchronized int SendHeartBeat() {
		return send(command("XNS_ROUTER", "HEARTBEAT", null, null)) ? 1 : 0;
	}

	/** 收到的下一个包，0 为没有 */
	public static synchronized long GetPacket() {
		if (socket == null && host != null && System.currentTimeMillis() - lastTry > 1000) {
			connect();
		}
		Long id = received.poll();
		return id == null ? 0 : id;
	}

	public static synchronized String GetCommand(long packet, String key) {
		Map<String, Object> p = packets.get(packet);
		Object v = p == null ? null : p.get(key);
		try {
			return v instanceof byte[] ? new String((byte[]) v, "GBK") : (String) v;
		} catch (Exception e) {
			return null;
		}
	}

	public static synchronized byte[] GetCommand_GBK(long packet, String key) {
		Map<String, Object> p = packets.get(packet);
		Object v = p == null ? null : p.get(key);
		try {
			return v instanceof String ? ((String) v).getBytes("GBK") : (byte[]) v;
		} catch (Exception e) {
			return null;
		}
	}

	/** 回执：告诉消息中心此包已收到 */
	public static synchronized void SendAckPacket(long packet) {
		JsonObject o = command(GetCommand(packet, "xns"), "ACK", null, null);
		o.addProperty("msgid", GetCommand(packet, "msgid"));
		send(o);
	}

	public static synchronized void DestroyPacket(long packet) {
		packets.remove(packet);
	}

	/** 断开且不再自动重连，直到下次 InitSocketEnv */
	public static synchronized void CloseSocket() {
		host = null;
		close();
	}

	private static JsonObject command(String xns, String cmd, String userId, String appId) {
		JsonObject o = new JsonObject();
		o.addProperty("xns", xns);
		o.addProperty("cmd", cmd);
		o.addProperty("uid", userId);
		o.addProperty("appid", appId);
		return o;
	}

	private static boolean send(JsonObject o) {
		if (socket == null && !connect()) {
			return false;
		}
		try {
			out.write(o.toString() + "\n");
			out.flush();
			return true;
		} catch (Exception e) {
			close();
			return false;
		}
	}

	private static boolean connect() {
		if (socket != null) {
			return true;
		}
		if (host == null || regs.isEmpty()) {
			return false;
		}
		lastTry = System.currentTimeMillis();
		try {
			final Socket s = new Socket();
			s.connect(new InetSocketAddress(host, port), 3000);
			socket = s;
			out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
			Thread reader = new Thread("jni_socket_api") {
				@Override
				public void run() {
					read(s);
				}
			};
			reader.setDaemon(true);
			reader.start();
			for (int i = 0; i < regs.size(); i++) {
				String[] r = regs.get(i);
				out.write(command("XNS_ROUTER", i == 0 ? "REGISTER_CLIENT" : "ADD_APP", r[0], r[1]) + "\n");
			}
			out.flush();
			return true;
		} catch (Exception e) {
			close();
			return false;
		}
	}

	private static void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
				// closing anyway
			}
		}
		socket = null;
		out = null;
	}

	private static void read(Socket s) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				JsonObject o = JsonParser.parseString(line).getAsJsonObject();
				Map<String, Object> p = new HashMap<String, Object>();
				for (Map.Entry<String, JsonElement> e : o.entrySet()) {
					if (e.getValue().isJsonNull()) {
						continue;
					}
					String k = e.getKey();
					String v = e.getValue().getAsString();
					if (k.endsWith("_GBK")) {
						p.put(k.substring(0, k.length() - 4), Base64.decode(v, Base64.NO_WRAP));
					} else {
						p.put(k, v);
					}
				}
				synchronized (jni_socket_api.class) {
					packets.put(++lastId, p);
					received.add(lastId);
				}
			}
		} catch (Exception e) {
			// connection lost
		}
		synchronized (jni_socket_api.class) {
			if (socket == s) {
				close();
			}
		}
	}
}
