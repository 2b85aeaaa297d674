package com.jh.common.bean;

/**
 * 检查更新请求
 */
public class UpdateReq {
	private String AppId;
	private String HostType;
	/**
	 * The version is kept as a string, so this class does no version comparison.
	 */
	private String CurrentVersion;

	public void setAppId(String appId) {
		AppId = appId;
	}

	public void setHostType(String hostType) {
		HostType = hostType;
	}

	public void setCurrentVersion(String currentVersion) {
		CurrentVersion = currentVersion;
	}
}
