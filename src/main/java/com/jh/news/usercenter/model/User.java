/*
 * Pairs a session user id with a profile cached as JSON under "user_"+id in the "news_user"
 * preferences. The static factories build a User for either the current session id or the last
 * anonymous id, which getUserPreferenceId records whenever the user is logged out. querySyncData
 * fetches the profile on a pool thread and sends the previous anonymous id along. It caches the
 * raw reply and then posts onDone to the main thread.
 */
package com.jh.news.usercenter.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.location.LocationInfo;
import com.jh.common.login.ILoginService;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.com.utils.NewsApplication;
import com.jh.util.GsonUtil;

/**
 * 用户：会话的 userId 加上同步来的资料（按 userId 存在 SharedPreferences "news_user"）
 */
public class User {
	private static final String PREF = "news_user";
	private String userId;
	private ReturnUserDTO returnUserDTO;
	private LocationInfo locationInfo;

	private static User read(Context ctx, String userId) {
		User user = new User();
		user.userId = userId;
		user.returnUserDTO = GsonUtil.parseMessage(ctx.getSharedPreferences(PREF, 0).getString("user_" + userId, null),
				ReturnUserDTO.class);
		return user;
	}

	/** 当前会话的用户 */
	public static User getUserPreferences(Context ctx) {
		return read(ctx, getUserPreferenceId());
	}

	/** 最近一次匿名会话的用户 */
	public static User getAnonymousUserPreferences(Context ctx) {
		return read(ctx, ctx.getSharedPreferences(PREF, 0).getString("anonymous", null));
	}

	public static boolean isLogined() {
		return ILoginService.getIntance().isUserLogin();
	}

	/** 本地收藏等按此 id 存取，与请求里的 ContextDTO.getUserId() 一致；匿名时记下它，登录后同步用 */
	public static String getUserPreferenceId() {
		String id = ContextDTO.getUserId();
		// Saved only while logged out, so after login the stored value still names the last
		// anonymous session.
		if (id != null && !isLogined()) {
			AppSystem.getInstance().getContext().getSharedPreferences(PREF, 0).edit().putString("anonymous", id).apply();
		}
		return id;
	}

	/**
	 * 从服务器取本用户资料（并告知先前的匿名用户 old），存下后在主线程执行 onDone
	 */
	public void querySyncData(final Context ctx, final User old, final Runnable onDone) {
		NewsApplication.getmThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					JsonObject req = new JsonObject();
					req.addProperty("appId", AppSystem.getInstance().getAppId());
					req.addProperty("userId", userId);
					req.addProperty("oldUserId", old == null ? null : old.userId);
					String res = ContextDTO.getWebClient().request(HttpUtil.URL_QUERY_APPUSER_INFO, req.toString());
					ReturnUserDTO dto = GsonUtil.parseMessage(res, ReturnUserDTO.class);
					// Only a parsed reply replaces the in-memory profile and the cache; the raw
					// reply string is stored, so read can later parse it the same way.
					if (dto != null) {
						returnUserDTO = dto;
						SharedPreferences sp = ctx.getSharedPreferences(PREF, 0);
						sp.edit().putString("user_" + userId, res).commit();
					}
				} catch (Exception e) {
					// Failures are only logged, and onDone still runs below.
					e.printStackTrace();
				}
				// Posted after the try block, so onDone runs on the main thread whether or not the
				// fetch succeeded; returnUserDTO is already assigned on the pool thread by then.
				new Handler(Looper.getMainLooper()).post(onDone);
			}
		});
	}

	public ReturnUserDTO getReturnUserDTO() {
		// Lazily substitutes an empty profile so callers never receive null; its getters then
		// return null.
		if (returnUserDTO == null) {
			returnUserDTO = new ReturnUserDTO();
		}
		return returnUserDTO;
	}

	public LocationInfo getLocationInfo() {
		return locationInfo;
	}
}
