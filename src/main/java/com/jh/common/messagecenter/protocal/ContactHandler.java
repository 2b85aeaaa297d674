/*
 * Forwards each push message, with its target id and send time, to one registered callback.
 */
package com.jh.common.messagecenter.protocal;

import android.content.Context;

/**
 * 聊天推送（PUSH_MSG）：把消息体交给聊天模块
 */
public class ContactHandler {
	private ContactCallBack callBack;

	public interface ContactCallBack {
		void Call(String result, String touid, String sendtime);
	}

	public ContactHandler(Context context) {
	}

	public void setCallBack(ContactCallBack callBack) {
		this.callBack = callBack;
	}

	public void process(String msg, String touid, String sendtime) {
		// With no callback set, the message is dropped.
		if (callBack != null) {
			callBack.Call(msg, touid, sendtime);
		}
	}
}
