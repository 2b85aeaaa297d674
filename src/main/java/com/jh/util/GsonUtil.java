/*
 * Converts objects to and from JSON through one shared Gson instance, which Gson allows across
 * threads.
 */
package com.jh.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson 转换; 格式错误时抛出 Gson 的 JsonSyntaxException (不受检).
 */
public class GsonUtil {

	private static final Gson gson = new Gson();

	public static String format(Object obj) {
		return gson.toJson(obj);
	}

	/**
	 * 空文本返回 null.
	 */
	public static <T> T parseMessage(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}

	public static <T> List<T> parseList(String json, Class<T> cls) {
		// Builds the List<cls> type, so elements become cls objects and not generic maps.
		return gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
	}
}
