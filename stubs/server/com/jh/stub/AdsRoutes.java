package com.jh.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stands in for the ad service (the "Advertisement" address of ipfile.xml); a plain stand-in that
 * serves the ads of data/ads.json and records the reports:
 * - GetAdvertisement: body {dto:{AppId,UserId,ProductType,IsAnon}} -> [{ADId,Content,ImageUrl,URL}] of
 *   that ProductType ("[]" when none); relative ImageUrl/URL of the data are joined to this server.
 * - SubmitAdvertisement: body {dtos:[{ADId,AppId,ProductType,UserId,IsAnon,AuthorId,ActivateType,NewsId}]}.
 *   Each report is stored in data "reports" with the gold it won: the ad's BrowseGold (ActivateType 0) or
 *   ClickGold (1), only the first time that user reports that ad that way (GoldRoutes adds it to the user).
 *   Reply {IsSucess:[known ad, ...], GoldNum: the gold of this submit}.
 * - AdImage?id=: the ad's picture, a small solid BMP whose bytes are all below 0x80 (so the text reply
 *   carries it unchanged); AdPage?id=: the ad's page (its text).
 */
public class AdsRoutes {

	public static void register(final StubServer s) {
		s.route("GetAdvertisement", new StubServer.Route() {
			public String answer(StubServer.Request req) throws Exception {
				int type = JsonParser.parseString(req.body).getAsJsonObject().getAsJsonObject("dto").get("ProductType").getAsInt();
				String base = "http://" + req.headers.get("Host") + "/Advertisement/";
				JsonArray list = new JsonArray();
				for (JsonElement e : s.data("ads").getAsJsonArray("ads")) {
					JsonObject ad = e.getAsJsonObject();
					if (ad.get("ProductType").getAsInt() == type) {
						JsonObject o = new JsonObject();
						o.add("ADId", ad.get("ADId"));
						o.add("Content", ad.get("Content"));
						o.addProperty("ImageUrl", join(base, ad.get("ImageUrl").getAsString()));
						o.addProperty("URL", join(base, ad.get("URL").getAsString()));
						list.add(o);
					}
				}
				return list.toString();
			}
		});
		s.route("SubmitAdvertisement", new StubServer.Route() {
			public String answer(StubServer.Request req) throws Exception {
				JsonArray reports = s.data("ads").getAsJsonArray("reports");
				JsonArray ok = new JsonArray();
				int goldNum = 0;
				for (JsonElement e : JsonParser.parseString(req.body).getAsJsonObject().getAsJsonArray("dtos")) {
					JsonObject dto = e.getAsJsonObject();
					JsonObject ad = ad(s, str(dto, "ADId"));
					int gold = 0;
					if (ad != null && !reported(reports, dto)) {
						gold = ad.get(dto.get("ActivateType").getAsInt() == 1 ? "ClickGold" : "BrowseGold").getAsInt();
					}
					JsonObject r = dto.deepCopy();
					r.addProperty("Gold", gold);
					reports.add(r);
					ok.add(ad != null);
					goldNum += gold;
				}
				JsonObject reply = new JsonObject();
				reply.add("IsSucess", ok);
				reply.addProperty("GoldNum", goldNum);
				return reply.toString();
			}
		});
		s.route("AdImage", new StubServer.Route() {
			public String answer(StubServer.Request req) throws Exception {
				return StubServer.bmp(256, 40, Math.abs(String.valueOf(req.query.get("id")).hashCode()));
			}
		});
		s.route("AdPage", new StubServer.Route() {
			public String answer(StubServer.Request req) throws Exception {
				JsonObject ad = ad(s, req.query.get("id"));
				return ad == null ? "" : ad.get("Content").getAsString();
			}
		});
	}

	private static String join(String base, String url) {
		return url.length() == 0 || url.startsWith("http") ? url : base + url;
	}

	private static JsonObject ad(StubServer s, String id) {
		for (JsonElement e : s.data("ads").getAsJsonArray("ads")) {
			if (e.getAsJsonObject().get("ADId").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** 该用户是否已以同样方式上报过该广告 */
	private static boolean reported(JsonArray reports, JsonObject dto) {
		for (JsonElement e : reports) {
			JsonObject r = e.getAsJsonObject();
			if (str(r, "ADId").equals(str(dto, "ADId")) && str(r, "UserId").equals(str(dto, "UserId"))
					&& str(r, "ActivateType").equals(str(dto, "ActivateType"))) {
				return true;
			}
		}
		return false;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}
}
