package com.jh.stub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stands in for the news service's disclosure ("revelations") paths of com.jh.news.com.utils.HttpUtil:
 * SendRevelations, QueryRevelations, DeleteRevelations, DeleteAllRevelations. Body (RevelationDTO):
 * {Id, AppId, UserId, Content, PictureUrl}. Data in data/disclose.json "Revelations" (each with SubTime);
 * replies {IsSuccess, Message, Data} with Data the user's disclosures of that app, newest first.
 */
public class DiscloseRoutes {

	public static void register(final StubServer s) {
		s.route("SendRevelations", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				JsonObject r = JsonParser.parseString(req.body).getAsJsonObject();
				if (text(r, "UserId").length() == 0 || text(r, "Content").length() == 0) {
					return reply(false, null);
				}
				if (text(r, "Id").length() == 0) {
					r.addProperty("Id", UUID.randomUUID().toString());
				}
				r.addProperty("SubTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				all(s).add(r);
				return reply(true, null);
			}
		});
		s.route("QueryRevelations", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				JsonObject q = JsonParser.parseString(req.body).getAsJsonObject();
				JsonArray data = new JsonArray();
				for (JsonElement e : all(s)) {
					if (mine(e.getAsJsonObject(), q)) {
						data.add(e);
					}
				}
				// 新的在前
				JsonArray sorted = new JsonArray();
				for (int i = data.size() - 1; i >= 0; i--) {
					sorted.add(data.get(i));
				}
				return reply(true, sorted);
			}
		});
		s.route("DeleteRevelations", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				JsonObject q = JsonParser.parseString(req.body).getAsJsonObject();
				return reply(remove(s, q, text(q, "Id")) > 0, null);
			}
		});
		s.route("DeleteAllRevelations", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				remove(s, JsonParser.parseString(req.body).getAsJsonObject(), null);
				return reply(true, null);
			}
		});
	}

	private static JsonArray all(StubServer s) {
		JsonArray a = s.data("disclose").getAsJsonArray("Revelations");
		if (a == null) {
			a = new JsonArray();
			s.data("disclose").add("Revelations", a);
		}
		return a;
	}

	/** 同一应用、同一用户的 */
	private static boolean mine(JsonObject r, JsonObject q) {
		return text(r, "UserId").equals(text(q, "UserId")) && text(r, "AppId").equals(text(q, "AppId"));
	}

	/** 删去该用户的爆料（id 为 null 时全部），返回删去的条数 */
	private static int remove(StubServer s, JsonObject q, String id) {
		int n = 0;
		for (Iterator<JsonElement> it = all(s).iterator(); it.hasNext();) {
			JsonObject r = it.next().getAsJsonObject();
			if (mine(r, q) && (id == null || id.equals(text(r, "Id")))) {
				it.remove();
				n++;
			}
		}
		return n;
	}

	private static String reply(boolean ok, JsonArray data) {
		JsonObject o = new JsonObject();
		o.addProperty("IsSuccess", ok);
		o.addProperty("Message", ok ? "" : "失败");
		if (data != null) {
			o.add("Data", data);
		}
		return o.toString();
	}

	private static String text(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}
}
