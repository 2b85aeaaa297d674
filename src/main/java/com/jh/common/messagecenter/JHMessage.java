/*
 * Immutable message of an id and JSON text; messages split from one entry share an id.
 */
package com.jh.common.messagecenter;

/**
 * 一条平台消息：消息id 和内容（JSON）
 */
public class JHMessage {
	private String msgId;
	private String content;

	public JHMessage(String msgId, String content) {
		this.msgId = msgId;
		this.content = content;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getContent() {
		return content;
	}
}
