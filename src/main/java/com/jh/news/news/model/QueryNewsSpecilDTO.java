/*
 * Adds a paper id to the keyword, page size and page index it inherits from QuerySearchNewsDTO.
 */
package com.jh.news.news.model;

/**
 * 在一份报纸里搜索新闻的请求体
 */
public class QueryNewsSpecilDTO extends QuerySearchNewsDTO {
	private String paperId;

	public QueryNewsSpecilDTO(String key, int count, int pageIndex, String paperId) {
		super(key, count, pageIndex);
		this.paperId = paperId;
	}
}
