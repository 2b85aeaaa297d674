package com.jh.news.praise.model;

/**
 * 是否已赞的回复，Data 为 true 表示已赞
 */
public class QueryReturnInfo extends ReturnInfoDTOExt {
	/**
	 * Named like the reply key. It stays false when the reply lacks the key.
	 */
	private boolean Data;

	public boolean isData() {
		return Data;
	}
}
