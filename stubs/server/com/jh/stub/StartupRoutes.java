package com.jh.stub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in for the behaviour-collection (BRC), app-management and feedback services the app calls at start-up.
 * Seed data stubs/server/data/startup.json: "frequency", "update" (newest version; its DownLoadUrl serves a stand-in
 * package), "shares" (AppId -> the app's share texts, answered by GetAppShareContentInfos to the app of the
 * session header); what is uploaded is kept,
 * decoded, under "sessions" (device/user/error sessions), "locations", "operates", "feedbacks".
 */
public class StartupRoutes {
	private static final String OK = "{\"IsSuccess\":true}";

	public static void register(final StubServer s) {
		s.route("RecordUserLogin", new StubServer.Route() {
			public String answer(StubServer.Request req) throws Exception {
				return keep(s, req, "BehaviourSessions", "BehaviourSessionDTO", "sessions");
			}
		});
		s.route("RecordUserLocation", new StubServer.Route() {
			public String answer(StubServer.Request req) throws Exception {
				return keep(s, req, "BehaviourLoations", "BehaviourLocationDTO", "locations");
			}
		});
		s.route("RecordUserBehaviour", new StubServer.Route() {
			public String answer(StubServer.Request req) throws Exception {
				return keep(s, req, "BehaviourOperates", "BehaviourOperateDTO", "operates");
			}
		});
		s.route("GetBehaviourFrequency", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				return s.data("startup").get("frequency").toString();
			}
		});
		s.route("CheckUpdateApp", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				JsonObject newest = s.data("startup").getAsJsonObject("update");
				String current = JsonParser.parseString(req.body).getAsJsonObject().get("CurrentVersion").getAsString();
				if (Integer.parseInt(newest.get("NewVersion").getAsString()) <= Integer.parseInt(current)) {
					return "{\"IsSuccess\":false}";
				}
				JsonObject reply = newest.deepCopy();
				reply.addProperty("IsSuccess", true);
				return reply.toString();
			}
		});
		// 新版本的下载 (update.DownLoadUrl 的末段): 8 KB 的替身安装包
		String apk = s.data("startup").getAsJsonObject("update").get("DownLoadUrl").getAsString();
		s.route(apk.substring(apk.lastIndexOf('/') + 1), new StubServer.Route() {
			public String answer(StubServer.Request req) {
				StringBuilder b = new StringBuilder();
				while (b.length() < 8192) {
					b.append("stand-in package\n");
				}
				return b.toString();
			}
		});
		s.route("GetAppShareContentInfos", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				String appId = NewsRoutes.text(NewsRoutes.session(req), "AppId");
				JsonElement shares = s.data("startup").getAsJsonObject("shares").get(appId);
				if (shares == null) {
					return "{\"IsSuccess\":false,\"Message\":\"未知的应用\"}";
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("IsSuccess", true);
				reply.add("Data", shares);
				return reply.toString();
			}
		});
		s.route("SubmitAppFeekback", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				JsonObject feedback = JsonParser.parseString(req.body).getAsJsonObject().getAsJsonObject("Feedback");
				s.data("startup").getAsJsonArray("feedbacks").add(feedback);
				return OK;
			}
		});
		s.route("GetAppFeedbacks", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				JsonElement user = JsonParser.parseString(req.body).getAsJsonObject().get("UserId");
				JsonArray mine = new JsonArray();
				for (JsonElement f : s.data("startup").getAsJsonArray("feedbacks")) {
					if (String.valueOf(user).equals(String.valueOf(f.getAsJsonObject().get("UserId")))) {
						mine.add(f);
					}
				}
				return mine.toString();
			}
		});
	}

	/** 上传体 {key:"gzip+Base64 的 {listKey:[...]}"}：解开后把每条记进 data("startup").<into> */
	private static String keep(StubServer s, StubServer.Request req, String key, String listKey, String into)
			throws Exception {
		String packed = JsonParser.parseString(req.body).getAsJsonObject().get(key).getAsString();
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(packed)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0) {
			out.write(b, 0, n);
		}
		JsonObject list = JsonParser.parseString(out.toString("UTF-8")).getAsJsonObject();
		s.data("startup").getAsJsonArray(into).addAll(list.getAsJsonArray(listKey));
		return OK;
	}
}
