package com.jh.common.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.application.JHApplication;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BehaviourSessionDTO;
import com.jh.common.collect.CollectConfig;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GUID;
import com.jh.util.GsonUtil;

import java.util.HashMap;

/**
 * Stands in for the sign-in service library: signs in (account + password) or anonymously against
 * the stand-in server (CBCAddress + ...AccountSV.svc/UserLogin, /AnonymousLogin, body {Account, Pwd, AppId},
 * reply ContextDTO.ReturnInfo), keeps the reply as the session, installs it in ContextDTO, moves the
 * message-center socket to that user, and broadcasts the login state.
 */
public class ILoginService {
	/** 登录状态广播；int extra "login_content"：1 登录，4 换账号（见 news LogoutReceiver） */
	public static final String LOGIN_ACTION = "com.jh.common.login.action.LOGIN_STATE";
	private static final String ACCOUNT_SV = "Pelmedor.JAP.BaseApp.SV.AccountSV.svc/";
	private static ILoginService instance;

	public static synchronized ILoginService getIntance() {
		if (instance == null) {
			instance = new ILoginService();
		}
		return instance;
	}

	public boolean isUserLogin() {
		return SharedPreferencesUtil.getInstance().isLogin();
	}

	public String getLoginUserId() {
		return isUserLogin() ? ContextDTO.getUserId() : null;
	}

	public String getLoginUserName() {
		return isUserLogin() ? ContextDTO.getUserName() : null;
	}

	/** 登录账号；未登录时为匿名账号 */
	public String getAccount() {
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
		return isUserLogin() ? sp.getAccount() : sp.getAnonymousRegisterAccount();
	}

	public void clearLoginAccount() {
		SharedPreferencesUtil.getInstance().saveAccount("");
	}

	public void clearLoginPassword() {
		SharedPreferencesUtil.getInstance().savePassword("");
	}

	/** 会话作废：清掉保存的会话，消息中心下线该用户 */
	public void clearSession() {
		SharedPreferencesUtil.getInstance().saveSession("");
		SocketApi.getInstance(AppSystem.getInstance().getContext()).logoutUser();
	}

	public void sendBroadCast(Context context, int code) {
		Intent intent = new Intent(LOGIN_ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("login_content", code);
		context.sendBroadcast(intent);
	}

	/**
	 * 账号密码登录（同步，在后台线程调用）；失败抛出 JHException（服务器的提示）
	 */
	public synchronized void login(String account, String pwd) throws JHException {
		signIn("UserLogin", account, pwd);
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
		sp.saveAccount(account);
		sp.savePassword(pwd);
		sp.saveLoginTag(true);
	}

	/** 后台重新匿名登录；没有匿名账号时先生成一个。用户已登录（如匿名登录还没轮到时登录了）则不做 */
	public void reAnonymousLogin(Context context) {
		ConcurrenceExcutor.getInstance().executeTaskIfNotExist(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				synchronized (ILoginService.this) {
					SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
					if (sp.isLogin()) {
						return;
					}
					if (TextUtils.isEmpty(sp.getAnonymousRegisterAccount())) {
						sp.saveAnonymousRegisterAccount(GUID.getGUID());
						sp.saveAnonymousRegisterPass(GUID.getGUID());
					}
					signIn("AnonymousLogin", sp.getAnonymousRegisterAccount(), sp.getAnonymousRegisterPass());
				}
			}
		});
	}

	/** 崩溃记录：存入会话表的一条会话，ErrorInfo 为堆栈 */
	public BehaviourSessionDTO getErrorDto(String stackTrace) {
		BehaviourSessionDTO dto = new BehaviourSessionDTO();
		dto.setAppInfo(JHApplication.getAppInfo(CollectConfig.getInstanceId()));
		dto.setErrorInfo(stackTrace);
		return dto;
	}

	private synchronized void signIn(String method, String account, String pwd) throws JHException {
		HashMap<String, String> req = new HashMap<String, String>();
		req.put("Account", account);
		req.put("Pwd", pwd);
		req.put("AppId", AppSystem.getInstance().getAppId());
		String reply = new JHHttpClient().request(AddressConfig.getInstance().getCBCAddress() + ACCOUNT_SV + method,
				GsonUtil.format(req));
		ContextDTO.ReturnInfo info = GsonUtil.parseMessage(reply, ContextDTO.ReturnInfo.class);
		// getContextDTO() 同时把会话装入 ContextDTO
		if (info == null || !info.isIsSuccess() || info.getContextDTO() == null) {
			throw new JHException(info == null ? null : info.getMessage());
		}
		SharedPreferencesUtil.getInstance().saveSession(reply);
		SocketApi.getInstance(AppSystem.getInstance().getContext()).changeUser(AppSystem.getInstance().getAppId(),
				ContextDTO.getUserId());
	}
}
