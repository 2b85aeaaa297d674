/*
 * Callback for a batch of pushed chat messages.
 */
package com.jh.contact.service;

import com.jh.contact.domain.MessageBody;

import java.util.List;

/**
 * 收到推送消息的观察者，在socket线程上被调用
 */
public interface MessageObserver {
	void onMessage(List<MessageBody> message);
}
