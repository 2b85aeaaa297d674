/*
 * Describes the app a behaviour session came from, stored as an ORMLite table row and also nested
 * inside BehaviourSessionDTO.
 */
package com.jh.common.collect;

import java.io.Serializable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 应用信息（随会话上传）
 */
@DatabaseTable
public class BehaviourAppInfoDTO implements Serializable {
	private static final long serialVersionUID = 1L;
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * With no column name given, ORMLite uses each field name as written as the column name, so
	 * renaming a field renames its column.
	 */
	@DatabaseField
	private String UserId;
	@DatabaseField
	private String AppId;
	@DatabaseField
	private String AppVersion;
	@DatabaseField
	private String AppSource;
	@DatabaseField
	private String SessionId;
	@DatabaseField
	private int MainId;
	@DatabaseField
	private String RecodeTime;

	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}

	public void setAppVersion(String appVersion) {
		AppVersion = appVersion;
	}

	public void setAppSource(String appSource) {
		AppSource = appSource;
	}

	public void setSessionId(String sessionId) {
		SessionId = sessionId;
	}

	public void setMainId(int mainId) {
		MainId = mainId;
	}

	public void setRecodeTime(String recodeTime) {
		RecodeTime = recodeTime;
	}
}
