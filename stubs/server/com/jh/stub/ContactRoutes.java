package com.jh.stub;

import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stands in for the user service the chat part asks for names and avatars
 * (CBCAddress + Pelmedor.AMP.CBC.SV.UserSV.svc/GetAppUserInfos, read by ContactComponentService):
 * body {"userIds":[...]}, reply one ContactDTO {userId, userName, userIconPath, isNormal} per id, in the
 * same order, from the users the sign-in stand-in knows (data/login.json "users", with those signed in
 * since); an unknown id answers as an anonymous user (isNormal false). No avatars are kept ("").
 */
public class ContactRoutes {

	public static void register(final StubServer s) {
		s.route("GetAppUserInfos", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				JsonObject users = s.data("login").getAsJsonObject("users");
				JsonArray reply = new JsonArray();
				for (JsonElement id : JsonParser.parseString(req.body).getAsJsonObject().getAsJsonArray("userIds")) {
					JsonObject info = new JsonObject();
					info.addProperty("userId", id.getAsString());
					info.addProperty("isNormal", false);
					for (Map.Entry<String, JsonElement> u : users == null ? new JsonObject().entrySet() : users.entrySet()) {
						JsonObject user = u.getValue().getAsJsonObject();
						if (user.get("UserId").getAsString().equals(id.getAsString())) {
							info.addProperty("userName", user.get("UserName").getAsString());
							info.addProperty("userIconPath", "");
							info.addProperty("isNormal", true);
						}
					}
					reply.add(info);
				}
				return reply.toString();
			}
		});
	}
}
