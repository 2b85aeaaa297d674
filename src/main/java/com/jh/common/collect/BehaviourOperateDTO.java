/*
 * One screen visit stored as an ORMLite row until upload: which screen, when it was entered and
 * left, and by which account and user. Times are held as strings, so their format is up to the
 * caller.
 */
package com.jh.common.collect;

import java.io.Serializable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 一次界面访问
 */
@DatabaseTable
public class BehaviourOperateDTO implements Serializable {
	private static final long serialVersionUID = 1L;
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String AppId;
	@DatabaseField
	private String InterfaceId;
	@DatabaseField
	private String InterfaceInTime;
	@DatabaseField
	private String InterfaceOutTime;
	@DatabaseField
	private String InterfaceName;
	/**
	 * Spelled SessionID here but SessionId in the other DTOs, and the field name becomes the
	 * column name.
	 */
	@DatabaseField
	private String SessionID;
	@DatabaseField
	private String AccountId;
	@DatabaseField
	private String UserId;

	public void setAppId(String appId) {
		AppId = appId;
	}

	public void setInterfaceId(String interfaceId) {
		InterfaceId = interfaceId;
	}

	public void setInterfaceInTime(String interfaceInTime) {
		InterfaceInTime = interfaceInTime;
	}

	public void setInterfaceOutTime(String interfaceOutTime) {
		InterfaceOutTime = interfaceOutTime;
	}

	public void setInterfaceName(String interfaceName) {
		InterfaceName = interfaceName;
	}

	public void setSessionID(String sessionID) {
		SessionID = sessionID;
	}

	public void setAccountId(String accountId) {
		AccountId = accountId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}
}
