/*
 * Receiving task with the same 200 ms pause as DefaultGetMsgTask.
 */
package com.jh.common.messagecenter.protocal;

import android.content.Context;

/**
 * 小米机型的接收线程
 */
public class XiaoMiGetMsgTask extends GetMsgTask {

	public XiaoMiGetMsgTask(Context context) {
		super(context, 200);
	}
}
