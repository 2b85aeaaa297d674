/*
 * Writes to the Android log. println logs at info level with tag "jh", and each instance logs at
 * error level with the tag name/tag.
 */
package com.jh.util;

import android.content.Context;
import android.util.Log;

/**
 * 日志.
 */
public class LogUtil {

	private final String name;

	private LogUtil(String name) {
		this.name = name;
	}

	public static void println(String msg) {
		Log.i("jh", String.valueOf(msg));
	}

	public static LogUtil newInstance(Context context) {
		// The context is not read, and the tag prefix is always "jh".
		return new LogUtil("jh");
	}

	public static LogUtil newInstance(Context context, String name) {
		return new LogUtil(name);
	}

	public void error(String tag, String msg) {
		Log.e(name + "/" + tag, String.valueOf(msg));
	}
}
