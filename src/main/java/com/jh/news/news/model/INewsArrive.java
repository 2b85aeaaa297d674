package com.jh.news.news.model;

/**
 * Callback used to report that news data for an id is available.
 */
public interface INewsArrive {
	/**
	 * 拿到数据
	 * 
	 * @param newsId
	 */
	void hasNews(String newsId);

}
