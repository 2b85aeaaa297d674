package com.jh.news.com.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 进程内的缓存配置.
 */
public class ConfigureCache {
	/** 当天日期 (yyyy-MM-dd), 已读标记按天保存 */
	public static String CreenDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
}
