/*
 * Opens the settings screen with its message list shown, when the news-message notification
 * broadcast arrives.
 */
package com.jh.news.com.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jh.news.more.activity.SettingActivity;

/**
 * 点了通知栏的新闻消息（MessageNotification 的 "RECEIVER.ACTION.NOTIFY" 广播）：打开设置页的消息列表
 */
public class NewsNotifyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent open = new Intent(context, SettingActivity.class);
		// A receiver's context is not an activity, so starting an activity from it needs a new
		// task.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		open.putExtra(SettingActivity.SHOW_MESSAGES, true);
		context.startActivity(open);
	}
}
