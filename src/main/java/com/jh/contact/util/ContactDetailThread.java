/*
 * Runnable that stores a batch of chat messages, then records each of them in the recent-contacts
 * table, for use on a worker thread.
 */
package com.jh.contact.util;

import android.content.Context;

import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存聊天记录，并更新最近会话
 */
public class ContactDetailThread implements Runnable {
	private List<ChatMsgEntity> entities;
	private Context context;

	public ContactDetailThread(List<ChatMsgEntity> entities, Context context) {
		this.entities = entities;
		this.context = context;
	}

	/**
	 * Wraps a single message in a one-element list so that run() has only one path.
	 */
	public ContactDetailThread(ChatMsgEntity entity, Context context) {
		this.entities = new ArrayList<ChatMsgEntity>();
		this.entities.add(entity);
		this.context = context;
	}

	@Override
	public void run() {
		try {
			// The whole batch goes into the detail table first. Any exception stops the remaining
			// recent-contact inserts and is only printed.
			ContactDetailHelper.getInstance(context).insert(entities);
			for (ChatMsgEntity entity : entities) {
				NewlyContactsHelper.getInstance(context).insert(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
