/*
 * A request body with no getters: its four fields are read only when the object is serialized, as
 * queryMoreNewsReplyList does through GsonUtil.format.
 */
package com.jh.news.news.model;

import java.util.Date;

/**
 * 取一条评论的更多回复：lastTime 之后（null 为从头）第 pageIndex 页，每页 count 条
 */
public class QueryMoreReply {
	private String commentId;
	private Date lastTime;
	private int count;
	private int pageIndex;

	public QueryMoreReply(String commentId, Date lastTime, int count, int pageIndex) {
		this.commentId = commentId;
		this.lastTime = lastTime;
		this.count = count;
		this.pageIndex = pageIndex;
	}
}
