/*
 * Request body carrying the packed screen-visit list as one string field.
 */
package com.jh.common.collect;

/**
 * 上传请求体：{"BehaviourOperates":"gzip+Base64 后的列表 JSON"}
 */
public class ReqBehaviourOperates {
	private String BehaviourOperates;

	public void setBehaviourOperates(String s) {
		BehaviourOperates = s;
	}
}
