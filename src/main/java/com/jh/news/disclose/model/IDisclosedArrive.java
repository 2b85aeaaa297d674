/*
 * Callback for a pushed new-revelation message; it receives the raw message content.
 */
package com.jh.news.disclose.model;

/**
 * 收到新爆料消息的回调
 */
public interface IDisclosedArrive {
	void hasNewDisclosed(String content);
}
