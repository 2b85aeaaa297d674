/*
 * Holds an id, a text body and a time stored as a long, with nothing beyond getters and setters;
 * none of the values is checked.
 */
package com.jh.news.news.model;

/**
 * 推送来的新闻消息 (newsmessage 表的一行).
 */
public class NewsMessage {
	private String id;
	private String content;
	private long time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
