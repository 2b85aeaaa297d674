package com.jh.stub;

import java.util.UUID;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stands in for the sign-in service (CBCAddress + Pelmedor.JAP.BaseApp.SV.AccountSV.svc/UserLogin and
 * /AnonymousLogin, called by the sign-in stand-in com.jh.common.login.ILoginService): body {Account, Pwd, AppId};
 * any non-empty pair is accepted. The user comes from data/login.json "users" (account -> UserId,
 * UserName); an account not there gets a user id derived from the account (the same each time) and is
 * added. Reply (ContextDTO.ReturnInfo): {IsSuccess, Message, ContextDTO {UserId, UserName, SessionId, AppId}},
 * a new SessionId each sign-in, AppId the app signed in to.
 */
public class LoginRoutes {

	public static void register(final StubServer s) {
		s.route("UserLogin", new StubServer.Route() {
			public String answer(StubServer.Request req) throws Exception {
				return signIn(s, req, false);
			}
		});
		s.route("AnonymousLogin", new StubServer.Route() {
			public String answer(StubServer.Request req) throws Exception {
				return signIn(s, req, true);
			}
		});
	}

	private static String signIn(StubServer s, StubServer.Request req, boolean anonymous) throws Exception {
		JsonObject body = JsonParser.parseString(req.body).getAsJsonObject();
		String account = text(body, "Account");
		String pwd = text(body, "Pwd");
		JsonObject reply = new JsonObject();
		if (account.length() == 0 || pwd.length() == 0) {
			reply.addProperty("IsSuccess", false);
			reply.addProperty("Message", "账号和密码不能为空");
			return reply.toString();
		}
		JsonObject users = s.data("login").getAsJsonObject("users");
		if (users == null) {
			users = new JsonObject();
			s.data("login").add("users", users);
		}
		JsonObject user = users.getAsJsonObject(account);
		if (user == null) {
			user = new JsonObject();
			user.addProperty("UserId", UUID.nameUUIDFromBytes(("user:" + account).getBytes("UTF-8")).toString());
			user.addProperty("UserName", anonymous ? "匿名用户" : account);
			users.add(account, user);
		}
		JsonObject ctx = user.deepCopy();
		ctx.addProperty("SessionId", UUID.randomUUID().toString());
		ctx.addProperty("AppId", text(body, "AppId"));
		reply.addProperty("IsSuccess", true);
		reply.addProperty("Message", "");
		reply.add("ContextDTO", ctx);
		return reply.toString();
	}

	private static String text(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
	}
}
