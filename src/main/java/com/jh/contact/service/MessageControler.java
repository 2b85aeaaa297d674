/*
 * Hands each batch of pushed chat messages to every registered observer, then raises a status-bar
 * notification for each message that does not come from the chat that is open now. A single shared
 * instance holds the observer list and the open chat's peer id. Screens register and unregister
 * themselves as observers, and call setSessionId when a chat is opened or closed.
 */
package com.jh.contact.service;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.util.NotificationUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 推送消息分发：通知已注册的界面；不属于当前打开聊天的消息进通知栏
 */
public class MessageControler {
	private static MessageControler instance;
	/**
	 * The copy-on-write list lets observers be added or removed while notifyObservers is
	 * iterating, without a ConcurrentModificationException.
	 */
	private List<MessageObserver> observers = new CopyOnWriteArrayList<MessageObserver>();
	// 当前打开的聊天对方id，没有时为""
	private volatile String sessionId = "";

	private MessageControler() {
	}

	public static synchronized MessageControler getInstance() {
		if (instance == null) {
			instance = new MessageControler();
		}
		return instance;
	}

	public void addObserver(MessageObserver observer) {
		// The same observer is never registered twice, so it gets each batch only once.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void removeObserver(MessageObserver observer) {
		observers.remove(observer);
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSessionId() {
		return sessionId;
	}

	/**
	 * Every observer gets the whole batch before any notification is shown. A message is notified
	 * when its trimmed sender id differs from sessionId: with sessionId "42", a message from " 42
	 * " stays silent, and one from "7" is notified.
	 */
	public void notifyObservers(List<MessageBody> messages) {
		for (MessageObserver observer : observers) {
			observer.onMessage(messages);
		}
		for (MessageBody body : messages) {
			if (!body.getFromid().trim().equals(sessionId)) {
				NotificationUtil.getInstance(AppSystem.getInstance().getContext()).showNotification(body);
			}
		}
	}
}
