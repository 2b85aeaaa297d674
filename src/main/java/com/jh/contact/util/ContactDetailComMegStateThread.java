/*
 * Runnable that writes the sending state of one chat message to the chat-detail database, off the
 * calling thread.
 */
package com.jh.contact.util;

import android.content.Context;

import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.model.db.ContactDetailHelper;

/**
 * 文件上传并发出后，保存消息的发送状态
 */
public class ContactDetailComMegStateThread implements Runnable {
	private ChatMsgEntity entity;
	private Context context;

	public ContactDetailComMegStateThread(ChatMsgEntity entity, Context context) {
		this.entity = entity;
		this.context = context;
	}

	@Override
	public void run() {
		// A database failure is only printed, so the worker thread never dies from it.
		try {
			ContactDetailHelper.getInstance(context).updateIsCommegState(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
