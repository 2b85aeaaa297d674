/*
 * Picks the message-fetching task by device model: models whose uppercased name starts with "MI"
 * get XiaoMiGetMsgTask, all others DefaultGetMsgTask.
 */
package com.jh.common.messagecenter.protocal;

import android.content.Context;
import android.os.Build;

public class GetMsgFactory {
	/**
	 * 根据机型选择获取消息的任务
	 * 
	 * @param context
	 * @return
	 */
	public static GetMsgTask getTask(Context context){
		if (Build.MODEL.toUpperCase().startsWith("MI")) {
			// 小米机型
			return new XiaoMiGetMsgTask(context);
		}else{
			// 其他机型
			return new DefaultGetMsgTask(context);
		}
	}
}
