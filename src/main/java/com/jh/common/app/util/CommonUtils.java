package com.jh.common.app.util;

import android.content.Context;

public class CommonUtils {

	/**
	 * 界面颜色主题: 1 红, 2 绿, 3 蓝, 4 黑; 存在 "common" 配置的 "theme" 里, 默认 1.
	 */
	public static int getThemeIndex(Context context) {
		// Nothing checks the range 1 to 4, so any stored int is returned as is.
		return context.getSharedPreferences("common", Context.MODE_PRIVATE).getInt("theme", 1);
	}
}
