package com.jh.common.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;

/**
 * Stands in for the sign-in library's preferences (prefs file "login"): account, password,
 * the session (the sign-in reply, ContextDTO.ReturnInfo JSON), the signed-in flag,
 * the anonymous account and the first-login flag.
 */
public class SharedPreferencesUtil {
	private static SharedPreferencesUtil instance;

	public static synchronized SharedPreferencesUtil getInstance() {
		if (instance == null) {
			instance = new SharedPreferencesUtil();
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return AppSystem.getInstance().getContext().getSharedPreferences("login", Context.MODE_PRIVATE);
	}

	private void save(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public boolean isLogin() {
		return prefs().getBoolean("login_tag", false);
	}

	public void saveLoginTag(boolean login) {
		prefs().edit().putBoolean("login_tag", login).commit();
	}

	public String getSession() {
		return prefs().getString("session", "");
	}

	public void saveSession(String session) {
		save("session", session);
	}

	public String getAccount() {
		return prefs().getString("account", "");
	}

	public void saveAccount(String account) {
		save("account", account);
	}

	public void savePassword(String password) {
		save("password", password);
	}

	public String getAnonymousRegisterAccount() {
		return prefs().getString("anonymous_account", "");
	}

	public void saveAnonymousRegisterAccount(String account) {
		save("anonymous_account", account);
	}

	public String getAnonymousRegisterPass() {
		return prefs().getString("anonymous_pass", "");
	}

	public void saveAnonymousRegisterPass(String pass) {
		save("anonymous_pass", pass);
	}

	public boolean getFirstLogin() {
		return prefs().getBoolean("first_login", true);
	}

	/** 首次登录的数据已上传 */
	public void setFirstLogin() {
		prefs().edit().putBoolean("first_login", false).commit();
	}
}
