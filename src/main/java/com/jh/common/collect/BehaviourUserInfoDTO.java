/*
 * User details nested in a session row; it has no ORMLite annotations and is saved only as part of
 * BehaviourSessionDTO's serialized UserInfo column.
 */
package com.jh.common.collect;

import java.io.Serializable;

/**
 * 用户信息（随会话上传，不单独成表）
 */
public class BehaviourUserInfoDTO implements Serializable {
	/**
	 * Fixed version id, so serialized copies in stored session rows can still be read while the
	 * class stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String SessionId;
	private String UserId;
	private String UserType;
	private String NetType;
	private String IUAccount;

	public void setSessionId(String sessionId) {
		SessionId = sessionId;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setUserType(String userType) {
		UserType = userType;
	}

	public void setNetType(String netType) {
		NetType = netType;
	}

	public void setIUAccount(String iUAccount) {
		IUAccount = iUAccount;
	}
}
