/*
 * Forwards each send receipt, a success flag and the message guid, to one registered callback;
 * with no callback set it is dropped.
 */
package com.jh.common.messagecenter.protocal;

import android.content.Context;

/**
 * 发送回执（SEND_MSG 的回复）：msgid 对应的消息是否发送成功
 */
public class ContactReqHandler {
	private ContactReqCallBack callBack;

	public interface ContactReqCallBack {
		void Call(Boolean ok, String guid);
	}

	public ContactReqHandler(Context context) {
	}

	public void setCallBack(ContactReqCallBack callBack) {
		this.callBack = callBack;
	}

	public void process(boolean ok, String guid) {
		if (callBack != null) {
			callBack.Call(ok, guid);
		}
	}
}
