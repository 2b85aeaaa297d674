package com.jh.stub;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stands in for the message center (the socket server behind MessageAddress, port 4888 fixed by
 * SocketApi): relays chat packets between connected clients on 127.0.0.1:4888.
 * Wire (same as stubs/java com.jh.socketc.jni_socket_api): one JSON object per line, string values,
 * GBK bytes under "&lt;key&gt;_GBK" in Base64.
 * - XNS_ROUTER REGISTER_CLIENT / ADD_APP {uid, appid}: registers the user for the app on this connection
 *   (REGISTER_CLIENT answers ret "1" and sends ret "2" to an older connection of the same user and app);
 *   messages kept while the user was away are then pushed. REMOVE_APP drops it. HEARTBEAT, ACK (kept, see acked()).
 * - XNS_CHAT_MSG SEND_MSG {fromuid, touid, appid, msgid, msg}: pushed to touid as PUSH_MSG
 *   {touid, appid, sendtime, msg = [[msg]] (a batch: one list of message bodies)}, or kept until touid
 *   registers; the sender gets SEND_MSG {ret "1", msgid}.
 * - XNS_CHAT_MSG GET_ONLINE_USER {fromuid, appid}: answers {ret = count, appid, userids = [{"userid":..}]}
 *   from online(appid), which the HTTP stand-in's getonlinenumber answers too.
 */
public class MessageRelay {
	public static final int PORT = 4888;
	private static ServerSocket server;
	private static final List<Conn> conns = new ArrayList<Conn>();
	private static final Map<String, List<String>> kept = new HashMap<String, List<String>>();
	private static final List<String> acked = new ArrayList<String>();
	private static final Map<String, List<JsonObject>> waiting = new HashMap<String, List<JsonObject>>();

	private static class Conn {
		Socket socket;
		Writer out;
		Set<String> regs = new LinkedHashSet<String>();
	}

	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress("127.0.0.1", PORT));
		} catch (Exception e) {
			server = null;
			throw new RuntimeException(e);
		}
		final ServerSocket ss = server;
		Thread t = new Thread("MessageRelay") {
			@Override
			public void run() {
				while (true) {
					try {
						final Socket s = ss.accept();
						Thread c = new Thread("MessageRelay-conn") {
							@Override
							public void run() {
								serve(s);
							}
						};
						c.setDaemon(true);
						c.start();
					} catch (Exception e) {
						return;
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public static synchronized void stop() {
		if (server == null) {
			return;
		}
		try {
			server.close();
		} catch (Exception e) {
			// closing anyway
		}
		server = null;
		for (Conn c : conns) {
			try {
				c.socket.close();
			} catch (Exception e) {
				// closing anyway
			}
		}
		conns.clear();
		kept.clear();
		waiting.clear();
		acked.clear();
	}

	/** msgid of every ACK received, in order */
	public static synchronized List<String> acked() {
		return new ArrayList<String>(acked);
	}

	/**
	 * Sends a packet from the message center to the user's connections for appId ("msg" goes as GBK);
	 * for a user not connected yet it waits until the user registers.
	 */
	public static synchronized void push(String userId, String appId, Map<String, String> packet) {
		JsonObject o = new JsonObject();
		for (Map.Entry<String, String> e : packet.entrySet()) {
			if (e.getKey().equals("msg")) {
				o.addProperty("msg_GBK", gbk(e.getValue()));
			} else {
				o.addProperty(e.getKey(), e.getValue());
			}
		}
		boolean sent = false;
		for (Conn c : conns) {
			if (c.regs.contains(userId + "\t" + appId)) {
				write(c, o);
				sent = true;
			}
		}
		if (!sent) {
			if (!waiting.containsKey(userId + "\t" + appId)) {
				waiting.put(userId + "\t" + appId, new ArrayList<JsonObject>());
			}
			waiting.get(userId + "\t" + appId).add(o);
		}
	}

	private static void serve(Socket s) {
		Conn c = new Conn();
		c.socket = s;
		try {
			c.out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
			synchronized (MessageRelay.class) {
				conns.add(c);
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				handle(c, JsonParser.parseString(line).getAsJsonObject());
			}
		} catch (Exception e) {
			// connection lost
		}
		synchronized (MessageRelay.class) {
			conns.remove(c);
		}
		try {
			s.close();
		} catch (Exception e) {
			// closing anyway
		}
	}

	private static synchronized void handle(Conn c, JsonObject p) throws Exception {
		String cmd = str(p, "cmd");
		String appid = str(p, "appid");
		if ("REGISTER_CLIENT".equals(cmd) || "ADD_APP".equals(cmd)) {
			String reg = str(p, "uid") + "\t" + appid;
			if ("REGISTER_CLIENT".equals(cmd)) {
				for (Conn other : conns) {
					if (other != c && other.regs.remove(reg)) {
						write(other, packet("XNS_ROUTER", "REGISTER_CLIENT", "2"));
					}
				}
				write(c, packet("XNS_ROUTER", "REGISTER_CLIENT", "1"));
			}
			c.regs.add(reg);
			List<String> msgs = kept.remove(reg);
			if (msgs != null) {
				pushChat(c, str(p, "uid"), appid, msgs);
			}
			List<JsonObject> pushed = waiting.remove(reg);
			if (pushed != null) {
				for (JsonObject o : pushed) {
					write(c, o);
				}
			}
		} else if ("REMOVE_APP".equals(cmd)) {
			c.regs.remove(str(p, "uid") + "\t" + appid);
		} else if ("ACK".equals(cmd)) {
			acked.add(str(p, "msgid"));
		} else if ("SEND_MSG".equals(cmd)) {
			String touid = str(p, "touid");
			String reg = touid + "\t" + appid;
			List<String> msgs = new ArrayList<String>();
			msgs.add(new String(Base64.getDecoder().decode(str(p, "msg_GBK")), "GBK"));
			boolean sent = false;
			for (Conn other : conns) {
				if (other.regs.contains(reg)) {
					pushChat(other, touid, appid, msgs);
					sent = true;
				}
			}
			if (!sent) {
				if (!kept.containsKey(reg)) {
					kept.put(reg, new ArrayList<String>());
				}
				kept.get(reg).addAll(msgs);
			}
			JsonObject ack = packet("XNS_CHAT_MSG", "SEND_MSG", "1");
			ack.addProperty("msgid", str(p, "msgid"));
			write(c, ack);
		} else if ("GET_ONLINE_USER".equals(cmd)) {
			Set<String> users = online(appid);
			JsonArray ids = new JsonArray();
			for (String u : users) {
				JsonObject o = new JsonObject();
				o.addProperty("userid", u);
				ids.add(o);
			}
			JsonObject answer = packet("XNS_CHAT_MSG", "GET_ONLINE_USER", String.valueOf(users.size()));
			answer.addProperty("appid", appid);
			answer.addProperty("userids", ids.toString());
			write(c, answer);
		}
	}

	/** 为该应用登记着的用户（在线用户），按登记先后 */
	public static synchronized Set<String> online(String appid) {
		Set<String> users = new LinkedHashSet<String>();
		for (Conn c : conns) {
			for (String reg : c.regs) {
				if (reg.endsWith("\t" + appid)) {
					users.add(reg.substring(0, reg.indexOf('\t')));
				}
			}
		}
		return users;
	}

	private static void pushChat(Conn c, String touid, String appid, List<String> msgs) {
		JsonArray batch = new JsonArray();
		for (String m : msgs) {
			batch.add(m);
		}
		JsonArray body = new JsonArray();
		body.add(batch);
		JsonObject o = packet("XNS_CHAT_MSG", "PUSH_MSG", null);
		o.addProperty("touid", touid);
		o.addProperty("appid", appid);
		o.addProperty("sendtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		o.addProperty("msg_GBK", gbk(body.toString()));
		write(c, o);
	}

	private static JsonObject packet(String xns, String cmd, String ret) {
		JsonObject o = new JsonObject();
		o.addProperty("xns", xns);
		o.addProperty("cmd", cmd);
		if (ret != null) {
			o.addProperty("ret", ret);
		}
		return o;
	}

	private static String str(JsonObject p, String key) {
		JsonElement e = p.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static String gbk(String s) {
		try {
			return Base64.getEncoder().encodeToString(s.getBytes("GBK"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void write(Conn c, JsonObject o) {
		try {
			c.out.write(o.toString() + "\n");
			c.out.flush();
		} catch (Exception e) {
			// the reader ends this connection
		}
	}

	/** A second client of the relay for tests: another user talking to the app through the relay. */
	public static class Client {
		private final Socket socket;
		private final Writer out;
		private final LinkedBlockingQueue<Map<String, String>> in = new LinkedBlockingQueue<Map<String, String>>();
		public final String userId;
		public final String appId;

		public Client(String userId, String appId) throws Exception {
			this.userId = userId;
			this.appId = appId;
			socket = new Socket("127.0.0.1", PORT);
			out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			Thread t = new Thread("MessageRelay-client") {
				@Override
				public void run() {
					try {
						BufferedReader r = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
						String line;
						while ((line = r.readLine()) != null) {
							Map<String, String> p = new HashMap<String, String>();
							for (Map.Entry<String, JsonElement> e : JsonParser.parseString(line).getAsJsonObject().entrySet()) {
								String k = e.getKey();
								if (k.endsWith("_GBK")) {
									p.put(k.substring(0, k.length() - 4),
											new String(Base64.getDecoder().decode(e.getValue().getAsString()), "GBK"));
								} else if (!e.getValue().isJsonNull()) {
									p.put(k, e.getValue().getAsString());
								}
							}
							in.add(p);
						}
					} catch (Exception e) {
						// closed
					}
				}
			};
			t.setDaemon(true);
			t.start();
			Map<String, String> reg = new HashMap<String, String>();
			reg.put("xns", "XNS_ROUTER");
			reg.put("cmd", "REGISTER_CLIENT");
			reg.put("uid", userId);
			reg.put("appid", appId);
			send(reg);
		}

		/** Sends a packet ("msg" goes as GBK). */
		public synchronized void send(Map<String, String> packet) throws Exception {
			JsonObject o = new JsonObject();
			for (Map.Entry<String, String> e : packet.entrySet()) {
				if (e.getKey().equals("msg")) {
					o.addProperty("msg_GBK", gbk(e.getValue()));
				} else {
					o.addProperty(e.getKey(), e.getValue());
				}
			}
			out.write(o.toString() + "\n");
			out.flush();
		}

		/** Sends a chat message body (the MessageBody JSON) to touid, as the app's SocketApi.sendMessage does. */
		public void sendChat(String touid, String msgid, String body) throws Exception {
			Map<String, String> p = new HashMap<String, String>();
			p.put("xns", "XNS_CHAT_MSG");
			p.put("cmd", "SEND_MSG");
			p.put("fromuid", userId);
			p.put("touid", touid);
			p.put("appid", appId);
			p.put("msgid", msgid);
			p.put("msg", body);
			send(p);
		}

		/** Next packet received with this cmd (others skipped), or null after timeoutMs. */
		public Map<String, String> next(String cmd, long timeoutMs) throws InterruptedException {
			long end = System.currentTimeMillis() + timeoutMs;
			while (true) {
				Map<String, String> p = in.poll(Math.max(0, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
				if (p == null || cmd.equals(p.get("cmd"))) {
					return p;
				}
			}
		}

		public void close() throws Exception {
			socket.close();
		}
	}
}
