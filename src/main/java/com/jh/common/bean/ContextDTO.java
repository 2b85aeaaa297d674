/*
 * Holds the one current session in a static field. setContext stores it and caches the Base64 of
 * its UTF-8 JSON, which getWebClient sets as the ApplicationContext header on each new client. The
 * static getters return null until a session is set. ReturnInfo is the login reply, and reading
 * its session through getContextDTO also installs that session.
 */
package com.jh.common.bean;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import com.jh.common.app.application.AppSystem;
import com.jh.net.JHHttpClient;
import com.jh.util.Base64Util;
import com.jh.util.GsonUtil;

/**
 * 当前登录会话（UserId、UserName、SessionId、登录的应用 AppId），进程内唯一。
 * 登录模块把会话保存为 ContextDTO.ReturnInfo 的 JSON（SharedPreferencesUtil.getSession()），形如
 * {"IsSuccess":true,"Message":"","ContextDTO":{"UserId":"..","UserName":"..","SessionId":"..","AppId":".."}}；
 * 解析后 getContextDTO() 即装入该会话（JHApplication.getLastUserId 依赖这一点）。
 */
public class ContextDTO {
	private static ContextDTO context;
	/**
	 * The cached header value is written only in setContext, together with context and under the
	 * class lock, so the two stay matched.
	 */
	private static String encodedString;

	private String UserId;
	private String UserName;
	private String SessionId;
	private String AppId;

	/**
	 * 装入会话（null 为清除），同时算出请求头 ApplicationContext 的值：会话 JSON 的 UTF-8 Base64
	 */
	public static synchronized void setContext(ContextDTO dto) throws UnsupportedEncodingException {
		context = dto;
		// Computed once per session, so each request reuses it rather than serializing the session
		// again.
		encodedString = dto == null ? null : Base64Util.encode(GsonUtil.format(dto).getBytes("UTF-8"));
	}

	public static boolean contextInit() {
		return context != null;
	}

	/**
	 * 请求用的客户端，有会话时带请求头 ApplicationContext；未登录也可用（启动时的上传不等登录），
	 * 应用还没初始化（AppSystem 没有 Context）时抛 UnInitiateException
	 */
	public static JHHttpClient getWebClient() throws UnInitiateException {
		// Checked first, so no client is built before the app has set its Context.
		if (AppSystem.getInstance().getContext() == null) {
			throw new UnInitiateException();
		}
		JHHttpClient client = new JHHttpClient();
		// With no session there is no header, and the request goes out anonymously.
		if (encodedString != null) {
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("ApplicationContext", encodedString);
			client.setHeaders(headers);
		}
		return client;
	}

	public static String getEncodedString() {
		return encodedString;
	}

	public static String getUserId() {
		// Returns null when there is no session, rather than throwing.
		return context == null ? null : context.UserId;
	}

	public static String getUserName() {
		return context == null ? null : context.UserName;
	}

	public static String getCurrentUserId() {
		return getUserId();
	}

	public static String getCurrentSessionId() {
		return context == null ? null : context.SessionId;
	}

	/** 登录接口的回复，也是保存下来的会话 */
	public static class ReturnInfo {
		private boolean IsSuccess;
		private String Message;
		private ContextDTO ContextDTO;

		public boolean isIsSuccess() {
			return IsSuccess;
		}

		public String getMessage() {
			return Message;
		}

		/** 返回会话并把它装为当前会话 */
		public ContextDTO getContextDTO() {
			// A reply without a session leaves the current session unchanged rather than clearing
			// it.
			if (ContextDTO != null) {
				try {
					setContext(ContextDTO);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			return ContextDTO;
		}
	}

	public static class UnInitiateException extends Exception {
		private static final long serialVersionUID = 1L;

		public UnInitiateException() {
			super("AppSystem not initiated");
		}
	}
}
