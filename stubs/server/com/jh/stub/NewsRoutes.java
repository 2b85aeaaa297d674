package com.jh.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stands in for the news service's reading paths (com.jh.news.com.utils.HttpUtil): comments and replies
 * (QueryAppNewsComments, QueryAppNewsReplyComments, SendComment), my comments (QueryAppUserCommentsExReplay,
 * GetCommentSyncData), replies to me (QueryAppReplyUserComments), praise (QueryPraises, UpdateNewsPraises,
 * RemovePraises), favourites (AddAppFavorite, GetAppFavorites, RemoveAppFavorite), one news (QueryNewsById),
 * the article page (GetNews?id=, with its NewsPhoto as a picture; an error for a news not there), search (SearchNewsInfos), papers
 * (QueryAllPaperInfos, QueryParts, SubscriptionPaper: the papers and parts of data "news"), user info (QueryUserById,
 * QueryAppUserInfo, UpdateUserInfo) and the app's publisher (GetAppOwnerType, GetOrgInfoBySubId,
 * GetOrgBaseInfoById, GetImageThumbnail). The news are those of data "news" (seeded for NewsHomeRoutes);
 * a news not there counts as deleted. The rest lives in data "newsread": comments (ParentId
 * empty for a comment, else the comment replied to; IsDel), praises (newsId -> user ids), favourites,
 * subscriptions, userInfos (userId -> profile), owner, orgs. Times are ISO 8601 UTC to the second; the user of a
 * request is its body's userId, else the session header ApplicationContext.
 */
public class NewsRoutes {
	private static final String NO_ID = "00000000-0000-0000-0000-000000000000";
	private static final String DELETED = "文章已删除";
	private static final Gson GSON = new Gson();

	public static void register(final StubServer s) {
		s.route("QueryAppNewsComments", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				JsonObject q = body(req);
				List<JsonObject> list = comments(s, "NewsId", text(q, "NewsId"), "");
				return list(page(list, num(q, "PageIndex", 1), num(q, "Count", 20)), s, 3);
			}
		});
		s.route("QueryAppNewsReplyComments", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				JsonObject q = body(req);
				List<JsonObject> list = replies(s, text(q, "commentId"));
				Date after = appDate(q.get("lastTime"));
				for (Iterator<JsonObject> it = list.iterator(); after != null && it.hasNext();) {
					if (!time(it.next()).after(after)) {
						it.remove();
					}
				}
				return list(page(list, num(q, "pageIndex", 1), num(q, "count", 5)), s, 0);
			}
		});
		s.route("SendComment", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				JsonObject q = body(req);
				JsonObject c = new JsonObject();
				if (news(s, text(q, "newId")).isEmpty() || text(q, "content").length() == 0) {
					c.addProperty("CommentId", NO_ID);
					return c.toString();
				}
				String user = user(req, q);
				c.addProperty("CommentId", UUID.randomUUID().toString());
				c.addProperty("NewsId", text(q, "newId"));
				c.addProperty("ParentId", text(q, "commentId"));
				c.addProperty("Content", text(q, "content"));
				c.addProperty("CommentTime", iso(new Date()));
				c.addProperty("UserId", user);
				c.addProperty("UserName", name(s, user));
				c.addProperty("UserPhoto", text(info(s, user), "Photo"));
				c.addProperty("Location", text(q, "location"));
				c.addProperty("GeographicInformation", text(q, "geographicInfo"));
				arr(data(s), "comments").add(c);
				count(s, text(q, "newId"), "CommentCount", 1);
				return out(s, c, 0).toString();
			}
		});
		s.route("QueryAppUserCommentsExReplay", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				JsonObject q = body(req);
				List<JsonObject> list = comments(s, "UserId", user(req, q), "");
				Date at = appDate(q.get("datetime"));
				for (Iterator<JsonObject> it = list.iterator(); at != null && it.hasNext();) {
					Date t = time(it.next());
					if (num(q, "newold", 0) == 0 ? !t.after(at) : !t.before(at)) {
						it.remove();
					}
				}
				return list(page(list, 1, num(q, "fetchCount", 20)), s, 0);
			}
		});
		s.route("GetCommentSyncData", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				JsonObject q = body(req);
				Date from = appDate(q.get("startTime"));
				Date to = appDate(q.get("endTime"));
				JsonArray data = new JsonArray();
				for (JsonElement e : arr(data(s), "comments")) {
					JsonObject c = e.getAsJsonObject();
					Date t = time(c);
					if (text(c, "UserId").equals(user(req, q)) && text(c, "ParentId").length() == 0
							&& (from == null || !t.before(from)) && (to == null || !t.after(to))) {
						JsonObject r = new JsonObject();
						r.addProperty("CommentId", text(c, "CommentId"));
						r.addProperty("IsReply", !replies(s, text(c, "CommentId")).isEmpty());
						r.addProperty("IsDel", c.has("IsDel") && c.get("IsDel").getAsBoolean());
						data.add(r);
					}
				}
				JsonObject r = info(true, "");
				r.add("Data", data);
				return r.toString();
			}
		});
		s.route("QueryAppReplyUserComments", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				String user = user(req, body(req));
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject mine : comments(s, "UserId", user, null)) {
					for (JsonObject r : replies(s, text(mine, "CommentId"))) {
						if (!text(r, "UserId").equals(user)) {
							list.add(r);
						}
					}
				}
				sort(list, false);
				return list(list, s, 3);
			}
		});
		s.route("QueryPraises", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				JsonObject q = body(req);
				JsonObject r = info(true, "");
				r.addProperty("Data", praisers(s, text(q, "newsId")).contains(JsonParser.parseString(quote(user(req, q)))));
				return r.toString();
			}
		});
		s.route("UpdateNewsPraises", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				JsonObject q = body(req);
				String id = text(q, "newsId");
				if (news(s, id).isEmpty()) {
					return info(false, DELETED).toString();
				}
				JsonArray who = praisers(s, id);
				JsonElement me = JsonParser.parseString(quote(user(req, q)));
				if (!who.contains(me)) {
					who.add(me);
					count(s, id, "PraisesCount", 1);
				}
				return info(true, "").toString();
			}
		});
		s.route("RemovePraises", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				JsonObject q = body(req);
				String id = text(q, "newsId");
				if (praisers(s, id).remove(JsonParser.parseString(quote(user(req, q))))) {
					count(s, id, "PraisesCount", -1);
				}
				return info(true, "").toString();
			}
		});
		s.route("AddAppFavorite", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				JsonObject q = body(req);
				List<JsonObject> news = news(s, text(q, "newsId"));
				if (news.isEmpty()) {
					return info(false, DELETED).toString();
				}
				if (favourite(s, user(req, q), text(q, "newsId")) == null) {
					JsonObject f = new JsonObject();
					f.addProperty("UserId", user(req, q));
					for (String k : new String[] { "NewsId", "Title", "NewsPhoto", "NewsUrl" }) {
						f.addProperty(k, text(news.get(0), k));
					}
					f.addProperty("FavoriteDate", iso(new Date()));
					arr(data(s), "favourites").add(f);
					count(s, text(q, "newsId"), "FavoriteCount", 1);
				}
				return info(true, "").toString();
			}
		});
		s.route("GetAppFavorites", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				JsonObject q = body(req);
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonElement e : arr(data(s), "favourites")) {
					if (text(e.getAsJsonObject(), "UserId").equals(user(req, q))) {
						list.add(e.getAsJsonObject());
					}
				}
				Collections.sort(list, new Comparator<JsonObject>() {
					public int compare(JsonObject a, JsonObject b) {
						return text(b, "FavoriteDate").compareTo(text(a, "FavoriteDate"));
					}
				});
				JsonObject r = new JsonObject();
				r.addProperty("Result", true);
				r.add("NewsInfoDTOs", GSON.toJsonTree(list));
				return r.toString();
			}
		});
		s.route("RemoveAppFavorite", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				JsonObject q = body(req);
				JsonObject f = favourite(s, user(req, q), text(q, "newsId"));
				arr(data(s), "favourites").remove(f);
				if (news(s, text(q, "newsId")).isEmpty()) {
					return info(false, DELETED).toString();
				}
				if (f != null) {
					count(s, text(q, "newsId"), "FavoriteCount", -1);
				}
				return info(f != null, f != null ? "" : "没有这条收藏").toString();
			}
		});
		s.route("QueryNewsById", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				List<JsonObject> news = news(s, text(body(req), "newsId"));
				JsonObject r = news.isEmpty() ? new JsonObject() : news.get(0).deepCopy();
				r.addProperty("Result", !news.isEmpty());
				r.addProperty("Error", news.isEmpty() ? "该新闻已被删除" : "");
				return r.toString();
			}
		});
		s.route("SearchNewsInfos", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				JsonObject q = body(req);
				String key = text(q, "key");
				JsonArray found = new JsonArray();
				for (JsonObject n : news(s, null)) {
					if (key.length() > 0 && (text(n, "Title").contains(key) || text(n, "Content").contains(key))
							&& (text(q, "paperId").length() == 0 || text(q, "paperId").equals(text(n, "PaperId")))) {
						found.add(n);
					}
				}
				JsonObject r = new JsonObject();
				r.addProperty("Result", true);
				r.add("NewsInfoDTOs", found);
				return r.toString();
			}
		});
		s.route("GetNews", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				List<JsonObject> news = news(s, req.query.get("id"));
				if (news.isEmpty()) {
					throw new IllegalArgumentException(DELETED);
				}
				String photo = text(news.get(0), "NewsPhoto");
				return "<html><head><meta charset=\"utf-8\"></head><body><h3>" + text(news.get(0), "Title") + "</h3><p>"
						+ text(news.get(0), "Content") + "</p>" + (photo.length() > 0 ? "<p><img src=\"" + photo + "\"></p>" : "")
						+ "</body></html>";
			}
		});
		s.route("QueryAllPaperInfos", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				JsonObject r = new JsonObject();
				r.addProperty("Result", true);
				r.add("PaperInfoDTOs", arr(s.data("news"), "papers"));
				return r.toString();
			}
		});
		s.route("QueryParts", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				JsonArray parts = new JsonArray();
				for (JsonElement e : arr(s.data("news"), "parts")) {
					if (text(e.getAsJsonObject(), "PaperId").equals(text(body(req), "paperId"))) {
						parts.add(e);
					}
				}
				JsonObject r = new JsonObject();
				r.add("PartList", parts);
				return r.toString();
			}
		});
		s.route("SubscriptionPaper", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				JsonObject q = body(req);
				JsonObject sub = new JsonObject();
				sub.addProperty("UserId", user(req, q));
				sub.addProperty("PaperId", text(q, "paperId"));
				arr(data(s), "subscriptions").add(sub);
				return "true";
			}
		});
		s.route("QueryUserById", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				return user(s, text(body(req), "userId")).toString();
			}
		});
		s.route("QueryAppUserInfo", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				JsonObject q = body(req);
				String user = user(req, q);
				String old = text(q, "oldUserId");
				// 匿名时的收藏归到登录的用户
				for (JsonElement e : arr(data(s), "favourites")) {
					JsonObject f = e.getAsJsonObject();
					if (old.length() > 0 && text(f, "UserId").equals(old)
							&& favourite(s, user, text(f, "NewsId")) == null) {
						f.addProperty("UserId", user);
					}
				}
				return user(s, user).toString();
			}
		});
		s.route("UpdateUserInfo", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				JsonObject q = body(req);
				JsonObject info = info(s, user(req, q));
				for (Map.Entry<String, JsonElement> e : q.entrySet()) {
					info.add(e.getKey(), e.getValue());
				}
				return info(true, "").toString();
			}
		});
		s.route("GetAppOwnerType", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				return obj(data(s), "owner").toString();
			}
		});
		s.route("GetOrgInfoBySubId", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				return org(s, text(body(req), "SubId"));
			}
		});
		s.route("GetOrgBaseInfoById", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				return org(s, text(body(req), "orgId"));
			}
		});
		s.route("GetImageThumbnail", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				return StubServer.bmp(32, 32, String.valueOf(req.query.get("imgURL")).hashCode());
			}
		});
	}

	static JsonObject data(StubServer s) {
		return s.data("newsread");
	}

	static JsonArray arr(JsonObject o, String key) {
		if (!o.has(key)) {
			o.add(key, new JsonArray());
		}
		return o.getAsJsonArray(key);
	}

	static JsonObject obj(JsonObject o, String key) {
		if (!o.has(key)) {
			o.add(key, new JsonObject());
		}
		return o.getAsJsonObject(key);
	}

	static JsonObject body(StubServer.Request req) {
		JsonElement e = req.body == null || req.body.trim().length() == 0 ? null : JsonParser.parseString(req.body);
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	/** 键不分大小写 */
	static String text(JsonObject o, String key) {
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			if (e.getKey().equalsIgnoreCase(key) && !e.getValue().isJsonNull()) {
				return e.getValue().getAsString();
			}
		}
		return "";
	}

	static int num(JsonObject o, String key, int def) {
		String t = text(o, key);
		return t.length() == 0 ? def : Integer.parseInt(t);
	}

	static String quote(String text) {
		return GSON.toJson(text);
	}

	static JsonObject info(boolean ok, String message) {
		JsonObject r = new JsonObject();
		r.addProperty("IsSuccess", ok);
		r.addProperty("Message", message);
		return r;
	}

	/** 请求体的 userId，没有时为会话头里的 UserId */
	static String user(StubServer.Request req, JsonObject q) {
		return text(q, "userId").length() > 0 ? text(q, "userId") : text(session(req), "UserId");
	}

	/** 会话头 ApplicationContext（会话 JSON 的 Base64）解出的会话；没有这个头时为空对象 */
	static JsonObject session(StubServer.Request req) {
		for (Map.Entry<String, String> h : req.headers.entrySet()) {
			if (h.getKey().equalsIgnoreCase("ApplicationContext") && h.getValue() != null) {
				return JsonParser.parseString(new String(Base64.getDecoder().decode(h.getValue()))).getAsJsonObject();
			}
		}
		return new JsonObject();
	}

	/** 登录替身给的名字；匿名用户没有名字 */
	static String name(StubServer s, String userId) {
		JsonObject users = s.data("login").getAsJsonObject("users");
		for (Map.Entry<String, JsonElement> e : users == null ? new JsonObject().entrySet() : users.entrySet()) {
			JsonObject u = e.getValue().getAsJsonObject();
			if (text(u, "UserId").equals(userId) && !"匿名用户".equals(text(u, "UserName"))) {
				return text(u, "UserName");
			}
		}
		return "";
	}

	static JsonObject info(StubServer s, String userId) {
		return obj(obj(data(s), "userInfos"), userId);
	}

	static JsonObject user(StubServer s, String userId) {
		JsonObject u = info(s, userId).deepCopy();
		u.addProperty("UserId", userId);
		if (text(u, "UserName").length() == 0) {
			u.addProperty("UserName", name(s, userId));
		}
		return u;
	}

	/** data "news" 的 news 里 NewsId 为 id（null 为全部）的新闻 */
	static List<JsonObject> news(StubServer s, String id) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : arr(s.data("news"), "news")) {
			if (id == null || id.equals(text(e.getAsJsonObject(), "NewsId"))) {
				found.add(e.getAsJsonObject());
			}
		}
		return found;
	}

	/** 新闻的一个计数加减 */
	static void count(StubServer s, String newsId, String key, int add) {
		for (JsonObject n : news(s, newsId)) {
			n.addProperty(key, Math.max(0, (n.has(key) ? n.get(key).getAsInt() : 0) + add));
		}
	}

	static JsonArray praisers(StubServer s, String newsId) {
		return arr(obj(data(s), "praises"), newsId);
	}

	static JsonObject favourite(StubServer s, String userId, String newsId) {
		for (JsonElement e : arr(data(s), "favourites")) {
			JsonObject f = e.getAsJsonObject();
			if (text(f, "UserId").equals(userId) && text(f, "NewsId").equals(newsId)) {
				return f;
			}
		}
		return null;
	}

	/** key 为 value 的未删除评论（parent 为 null 时不论是否回复），新的在前 */
	static List<JsonObject> comments(StubServer s, String key, String value, String parent) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : arr(data(s), "comments")) {
			JsonObject c = e.getAsJsonObject();
			if (text(c, key).equals(value) && (parent == null || text(c, "ParentId").equals(parent))
					&& !(c.has("IsDel") && c.get("IsDel").getAsBoolean())) {
				list.add(c);
			}
		}
		sort(list, false);
		return list;
	}

	/** 一条评论的回复，先回的在前 */
	static List<JsonObject> replies(StubServer s, String commentId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : arr(data(s), "comments")) {
			JsonObject c = e.getAsJsonObject();
			if (commentId.length() > 0 && text(c, "ParentId").equals(commentId)
					&& !(c.has("IsDel") && c.get("IsDel").getAsBoolean())) {
				list.add(c);
			}
		}
		sort(list, true);
		return list;
	}

	static void sort(List<JsonObject> list, final boolean oldFirst) {
		Collections.sort(list, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				int c = time(a).compareTo(time(b));
				return oldFirst ? c : -c;
			}
		});
	}

	static <T> List<T> page(List<T> list, int page, int count) {
		int from = Math.max(0, (page - 1) * count);
		return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(list.size(), from + count));
	}

	/** 回复：评论带新闻标题、回复数和前 replies 条回复 */
	static String list(List<JsonObject> list, StubServer s, int replies) {
		JsonArray a = new JsonArray();
		for (JsonObject c : list) {
			a.add(out(s, c, replies));
		}
		JsonObject r = new JsonObject();
		r.addProperty("Result", true);
		r.add("NewsInfoDTOs", a);
		return r.toString();
	}

	static JsonObject out(StubServer s, JsonObject c, int replies) {
		JsonObject o = c.deepCopy();
		List<JsonObject> news = news(s, text(c, "NewsId"));
		o.addProperty("NewsTitle", news.isEmpty() ? text(c, "NewsTitle") : text(news.get(0), "Title"));
		List<JsonObject> rs = replies(s, text(c, "CommentId"));
		o.addProperty("ReplyCount", rs.size());
		JsonArray a = new JsonArray();
		for (JsonObject r : page(rs, 1, replies)) {
			a.add(out(s, r, 0));
		}
		o.add("ReplyComments", a);
		return o;
	}

	static String iso(Date d) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(d);
	}

	static Date time(JsonObject c) {
		return GSON.fromJson(quote(text(c, "CommentTime")), Date.class);
	}

	/** 应用发来的时间（Gson 的默认格式） */
	static Date appDate(JsonElement e) {
		return e == null || e.isJsonNull() ? null : GSON.fromJson(e, Date.class);
	}

	static String org(StubServer s, String id) {
		JsonObject org = obj(data(s), "orgs").getAsJsonObject(id);
		return org == null ? "" : org.toString();
	}
}
