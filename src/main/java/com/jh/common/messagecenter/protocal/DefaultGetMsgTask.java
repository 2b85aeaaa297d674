/*
 * Receiving task for most devices, pausing 200 ms between polling rounds.
 */
package com.jh.common.messagecenter.protocal;

import android.content.Context;

/**
 * 一般机型的接收线程
 */
public class DefaultGetMsgTask extends GetMsgTask {

	public DefaultGetMsgTask(Context context) {
		super(context, 200);
	}
}
