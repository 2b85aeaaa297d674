/*
 * Request body carrying the packed location list as one string field.
 */
package com.jh.common.collect;

/**
 * 上传请求体：{"BehaviourLoations":"gzip+Base64 后的列表 JSON"}
 */
public class ReqBehaviourLoations {
	private String BehaviourLoations;

	public void setBehaviourLoations(String s) {
		BehaviourLoations = s;
	}
}
