/*
 * Request body carrying the packed session list as one string field.
 */
package com.jh.common.collect;

/**
 * 上传请求体：{"BehaviourSessions":"gzip+Base64 后的列表 JSON"}
 */
public class ReqBehaviourSessions {
	private String BehaviourSessions;

	public void setBehaviourSessions(String s) {
		BehaviourSessions = s;
	}
}
