package com.jh.stub;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stands in for the news service's home-screen calls (NewsAddress) and the online-user count (DSSAddress),
 * from data "news" (stubs/server/data/news.json; its "_doc" tells the structure).
 * - AppParts (HttpUtil.URL_QUERY_NEWS), body {PaperId, PartId, Count, LastTime (ms)}: without PartId the
 *   paper's first page {PartList:[parts...]} with the first part's HotSpot and newest Count news; with PartId
 *   {PartList:[that part with the Count news older than LastTime]} (load more).
 * - GetSyncData (HttpUtil.URL_SYNC_NEWS), body {PaperId, PartId, Count}: the paper's parts, the asked one with
 *   its HotSpot and newest Count news (refresh).
 * A null or unknown PaperId means the default paper. News go newest first (CreatedDate, ISO 8601).
 * - getonlinenumber, body {appId}: {Code:200, Data: the number of users the message relay has registered for
 *   that app}. NewsImage?id=: a small solid picture. CustomPage: a page for the custom menu entry.
 */
public class NewsHomeRoutes {

	public static void register(final StubServer s) {
		s.route("AppParts", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				JsonObject q = JsonParser.parseString(req.body).getAsJsonObject();
				JsonObject news = s.data("news");
				String paper = paper(news, q);
				JsonArray list = new JsonArray();
				if (!q.has("PartId") || q.get("PartId").isJsonNull()) {
					for (JsonObject part : parts(news, paper)) {
						list.add(list.size() == 0 ? full(news, part, q) : part);
					}
				} else {
					JsonObject part = new JsonObject();
					part.add("PartId", q.get("PartId"));
					part.add("DefaultNews", page(news, q.get("PartId").getAsString(), q.get("LastTime").getAsLong(),
							q.get("Count").getAsInt()));
					list.add(part);
				}
				return reply(list);
			}
		});
		s.route("GetSyncData", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				JsonObject q = JsonParser.parseString(req.body).getAsJsonObject();
				JsonObject news = s.data("news");
				JsonArray list = new JsonArray();
				for (JsonObject part : parts(news, paper(news, q))) {
					list.add(part.get("PartId").equals(q.get("PartId")) ? full(news, part, q) : part);
				}
				return reply(list);
			}
		});
		s.route("getonlinenumber", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				String appId = JsonParser.parseString(req.body).getAsJsonObject().get("appId").getAsString();
				return "{\"Code\":200,\"Data\":" + MessageRelay.online(appId).size() + "}";
			}
		});
		s.route("NewsImage", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				return StubServer.bmp(96, 56, String.valueOf(req.query.get("id")).hashCode());
			}
		});
		s.route("CustomPage", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				return "<html><body><h1>服务</h1><p><a href=\"CustomPage?p=2\">下一页</a></p></body></html>";
			}
		});
	}

	private static String paper(JsonObject news, JsonObject q) {
		String id = q.has("PaperId") && !q.get("PaperId").isJsonNull() ? q.get("PaperId").getAsString() : null;
		for (JsonElement p : news.getAsJsonArray("papers")) {
			if (p.getAsJsonObject().get("PaperId").getAsString().equals(id)) {
				return id;
			}
		}
		return news.get("defaultPaperId").getAsString();
	}

	/** 报纸的栏目 {PartId, PartName}, 按数据里的顺序 */
	private static List<JsonObject> parts(JsonObject news, String paper) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : news.getAsJsonArray("parts")) {
			JsonObject p = e.getAsJsonObject();
			if (paper.equals(p.get("PaperId").getAsString())) {
				JsonObject part = new JsonObject();
				part.add("PartId", p.get("PartId"));
				part.add("PartName", p.get("PartName"));
				list.add(part);
			}
		}
		return list;
	}

	/** 栏目带上轮播热点和最新的一页新闻 */
	private static JsonObject full(JsonObject news, JsonObject part, JsonObject q) {
		JsonObject full = part.deepCopy();
		JsonArray hots = new JsonArray();
		for (JsonElement h : news.getAsJsonArray("hots")) {
			if (h.getAsJsonObject().get("PartId").equals(part.get("PartId"))) {
				hots.add(h);
			}
		}
		full.add("HotSpot", hots);
		full.add("DefaultNews", page(news, part.get("PartId").getAsString(), 0, q.get("Count").getAsInt()));
		return full;
	}

	/** 栏目里早于 lastTime (0 为不限) 的 count 条新闻, 新的在前 */
	private static JsonArray page(JsonObject news, String partId, long lastTime, int count) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement e : news.getAsJsonArray("news")) {
			JsonObject n = e.getAsJsonObject();
			if (partId.equals(n.get("PartId").getAsString()) && (lastTime == 0 || time(n) < lastTime)) {
				all.add(n);
			}
		}
		Collections.sort(all, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(time(b), time(a));
			}
		});
		JsonArray page = new JsonArray();
		for (int i = 0; i < all.size() && i < count; i++) {
			page.add(all.get(i));
		}
		return page;
	}

	private static long time(JsonObject n) {
		return OffsetDateTime.parse(n.get("CreatedDate").getAsString()).toInstant().toEpochMilli();
	}

	private static String reply(JsonArray list) {
		JsonObject o = new JsonObject();
		o.add("PartList", list);
		return o.toString();
	}
}
