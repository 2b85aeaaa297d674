/*
 * Stores and reads one integer startup stage in the private "loading" preferences; it is 0 when
 * never set.
 */
package com.jh.news.start.preferences;

import android.content.Context;

/**
 * 启动进度 (配置 "loading" 的 "stage"): 到首页时 4 进为 5.
 */
public class LoadingHelper {

	public static int getUserPreferences(Context context) {
		return context.getSharedPreferences("loading", Context.MODE_PRIVATE).getInt("stage", 0);
	}

	public static void setUserPreferences(Context context, int stage) {
		// commit writes synchronously, so the new stage is stored before the call returns.
		context.getSharedPreferences("loading", Context.MODE_PRIVATE).edit().putInt("stage", stage).commit();
	}
}
