package com.jh.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stands in for the gold service (the GoldAddress of ipfile.xml), from data/gold.json "users"
 * {UserId,UserName,Balance,FreezedCount,TotalIncome,TodayIncome,YestodayIncome,RankTrend}; the gold the ad
 * reports won (data/ads.json "reports", see AdsRoutes) is added to the user's balance, today's and total income.
 * A user asked for who is not in the data is added with nothing (name from data/login.json).
 * - GetGoldSummary {userId} -> {Data:{Balance,IncomeRank,FreezedCount}, ExtBag:[{Key,Value}]} with TotalGold,
 *   TotalUser, TodayIncome, Dynamic (the data's lines joined by ';'), YestodayIncome, YestodayIncomeTrend.
 * - GetIncomeRank {count,offset} -> [{Rank,UserName,TotalIncome,RankTrend}], by total income, highest first.
 * - GetGoldNumber {userId} -> {Data:{m_Item1: balance, m_Item2: today's income}}.
 * - getearners {appId} -> the data's "earners" {m_Item1:[{Name,Description,Gold}], m_Item2: note}.
 * Billing (a plain stand-in): RechargeGold {userId,gold} and CashGold {userId,gold,account} are recorded
 * ("recharges", "cashes") and answer unpaid {IsSuccess:false,Message} — only a test's own setPaid(true)
 * makes them pay: then recharge adds to the balance and cash-out moves gold from balance to FreezedCount.
 */
public class GoldRoutes {
	private static boolean paid;

	/** 只供测试调用：计费是否付款 */
	public static void setPaid(boolean p) {
		paid = p;
	}

	public static void register(final StubServer s) {
		paid = false;
		s.route("GetGoldSummary", new StubServer.Route() {
			public String answer(StubServer.Request req) throws Exception {
				JsonObject u = user(s, body(req).get("userId").getAsString());
				List<JsonObject> ranked = ranked(s);
				long totalGold = 0;
				for (JsonObject o : ranked) {
					totalGold += income(s, o);
				}
				JsonObject data = new JsonObject();
				data.addProperty("Balance", u.get("Balance").getAsLong() + adGold(s, u));
				data.addProperty("IncomeRank", ranked.indexOf(u) + 1);
				data.add("FreezedCount", u.get("FreezedCount"));
				StringBuilder dynamic = new StringBuilder();
				for (JsonElement e : s.data("gold").getAsJsonArray("Dynamic")) {
					dynamic.append(dynamic.length() > 0 ? ";" : "").append(e.getAsString());
				}
				JsonArray ext = new JsonArray();
				ext.add(kv("TotalGold", totalGold));
				ext.add(kv("TotalUser", ranked.size()));
				ext.add(kv("TodayIncome", u.get("TodayIncome").getAsLong() + adGold(s, u)));
				ext.add(kv("YestodayIncome", u.get("YestodayIncome").getAsLong()));
				ext.add(kv("YestodayIncomeTrend", u.get("RankTrend").getAsInt()));
				JsonObject d = new JsonObject();
				d.addProperty("Key", "Dynamic");
				d.addProperty("Value", dynamic.toString());
				ext.add(d);
				JsonObject reply = new JsonObject();
				reply.add("Data", data);
				reply.add("ExtBag", ext);
				return reply.toString();
			}
		});
		s.route("GetIncomeRank", new StubServer.Route() {
			public String answer(StubServer.Request req) throws Exception {
				JsonObject b = body(req);
				int count = b.get("count").getAsInt();
				int offset = b.get("offset").getAsInt();
				List<JsonObject> ranked = ranked(s);
				JsonArray list = new JsonArray();
				for (int i = offset; i < ranked.size() && i < offset + count; i++) {
					JsonObject o = new JsonObject();
					o.addProperty("Rank", i + 1);
					o.add("UserName", ranked.get(i).get("UserName"));
					o.addProperty("TotalIncome", income(s, ranked.get(i)));
					o.add("RankTrend", ranked.get(i).get("RankTrend"));
					list.add(o);
				}
				return list.toString();
			}
		});
		s.route("GetGoldNumber", new StubServer.Route() {
			public String answer(StubServer.Request req) throws Exception {
				JsonObject u = user(s, body(req).get("userId").getAsString());
				JsonObject item = new JsonObject();
				item.addProperty("m_Item1", u.get("Balance").getAsLong() + adGold(s, u));
				item.addProperty("m_Item2", u.get("TodayIncome").getAsLong() + adGold(s, u));
				JsonObject reply = new JsonObject();
				reply.add("Data", item);
				return reply.toString();
			}
		});
		s.route("getearners", new StubServer.Route() {
			public String answer(StubServer.Request req) throws Exception {
				body(req).get("appId").getAsString();
				return s.data("gold").get("earners").toString();
			}
		});
		s.route("RechargeGold", new StubServer.Route() {
			public String answer(StubServer.Request req) throws Exception {
				JsonObject b = body(req);
				JsonObject u = user(s, b.get("userId").getAsString());
				String refused = paid ? null : "未付款";
				if (refused == null) {
					u.addProperty("Balance", u.get("Balance").getAsLong() + b.get("gold").getAsLong());
				}
				return billed(s, "recharges", b, refused);
			}
		});
		s.route("CashGold", new StubServer.Route() {
			public String answer(StubServer.Request req) throws Exception {
				JsonObject b = body(req);
				JsonObject u = user(s, b.get("userId").getAsString());
				long gold = b.get("gold").getAsLong();
				String refused = !paid ? "未付款" : gold > u.get("Balance").getAsLong() ? "余额不足" : null;
				if (refused == null) {
					u.addProperty("Balance", u.get("Balance").getAsLong() - gold);
					u.addProperty("FreezedCount", u.get("FreezedCount").getAsLong() + gold);
				}
				return billed(s, "cashes", b, refused);
			}
		});
	}

	private static JsonObject body(StubServer.Request req) {
		return JsonParser.parseString(req.body).getAsJsonObject();
	}

	private static JsonObject kv(String key, Number value) {
		JsonObject o = new JsonObject();
		o.addProperty("Key", key);
		o.addProperty("Value", value);
		return o;
	}

	/** 数据里的用户；没有时加入（名字取登录数据里的） */
	private static JsonObject user(StubServer s, String userId) {
		JsonArray users = s.data("gold").getAsJsonArray("users");
		for (JsonElement e : users) {
			if (e.getAsJsonObject().get("UserId").getAsString().equals(userId)) {
				return e.getAsJsonObject();
			}
		}
		String name = userId;
		JsonObject logins = s.data("login").getAsJsonObject("users");
		if (logins != null) {
			for (String account : logins.keySet()) {
				if (userId.equals(logins.getAsJsonObject(account).get("UserId").getAsString())) {
					name = logins.getAsJsonObject(account).get("UserName").getAsString();
				}
			}
		}
		JsonObject u = new JsonObject();
		u.addProperty("UserId", userId);
		u.addProperty("UserName", name);
		for (String k : new String[] { "Balance", "FreezedCount", "TotalIncome", "TodayIncome", "YestodayIncome", "RankTrend" }) {
			u.addProperty(k, 0);
		}
		users.add(u);
		return u;
	}

	/** 广告上报为该用户赢得的金币 */
	private static long adGold(StubServer s, JsonObject u) {
		long gold = 0;
		JsonArray reports = s.data("ads").getAsJsonArray("reports");
		if (reports != null) {
			for (JsonElement e : reports) {
				JsonObject r = e.getAsJsonObject();
				if (r.has("UserId") && !r.get("UserId").isJsonNull()
						&& r.get("UserId").getAsString().equals(u.get("UserId").getAsString())) {
					gold += r.get("Gold").getAsLong();
				}
			}
		}
		return gold;
	}

	private static long income(StubServer s, JsonObject u) {
		return u.get("TotalIncome").getAsLong() + adGold(s, u);
	}

	/** 按总收入从高到低 */
	private static List<JsonObject> ranked(final StubServer s) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : s.data("gold").getAsJsonArray("users")) {
			list.add(e.getAsJsonObject());
		}
		Collections.sort(list, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(income(s, b), income(s, a));
			}
		});
		return list;
	}

	private static String billed(StubServer s, String listName, JsonObject b, String refused) {
		JsonObject record = b.deepCopy();
		record.addProperty("Paid", refused == null);
		s.data("gold").getAsJsonArray(listName).add(record);
		JsonObject reply = new JsonObject();
		reply.addProperty("IsSuccess", refused == null);
		reply.addProperty("Message", refused == null ? "" : refused);
		return reply.toString();
	}
}
