/*
 * Process-wide holder of the last reported activity name. Each report overwrites the previous one,
 * and the value is null until the first report.
 */
package com.jh.common.application;

/**
 * 记下最近结束的界面（BaseCollectActivity.onDestroy 通知）
 */
public class PublicActivityChangeManager {
	private static PublicActivityChangeManager instance = new PublicActivityChangeManager();
	private String lastActivity;

	public static PublicActivityChangeManager getInstance() {
		return instance;
	}

	public void activityChanged(String localClassName) {
		lastActivity = localClassName;
	}

	public String getLastActivity() {
		return lastActivity;
	}
}
