/*
 * Orders chat messages by date, earliest first, so sorting a list puts the messages in
 * chronological order.
 */
package com.jh.contact.util;

import com.jh.contact.domain.ChatMsgEntity;

import java.util.Comparator;

/**
 * @className: ChatMsgDateComparator
 * @classDescription: 聊天对话时间排序
 */
public class ChatMsgDateComparator implements Comparator<ChatMsgEntity> {
	public int compare(ChatMsgEntity object1, ChatMsgEntity object2) {
		return object1.getDate().compareTo(object2.getDate());
	}
}
