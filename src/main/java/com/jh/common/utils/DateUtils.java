/*
 * Formats and parses dates with a new US-locale SimpleDateFormat on each call, and builds the
 * relative time text for comments. A null date formats to null, and null or unparseable text
 * parses to null.
 */
package com.jh.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 当前时间的文本; pattern 为 null 时用 yyyy-MM-dd HH:mm:ss.
	 */
	public static String GetCreenDate(String pattern) {
		return dealDate2String(new Date(), pattern == null ? DEFAULT_PATTERN : pattern);
	}

	public static String getDateToString(String pattern, Date date) {
		return dealDate2String(date, pattern);
	}

	/**
	 * 评论时间: 1 分钟内 "刚刚", 1 小时内 "n分钟前", 当天 "n小时前", 今年 "MM-dd HH:mm", 否则 "yyyy-MM-dd HH:mm".
	 */
	public static String setCommentReplyTime(Date date) {
		if (date == null) {
			return "";
		}
		// A negative diff (a future date) skips the relative texts and falls through to the date
		// formats.
		long diff = System.currentTimeMillis() - date.getTime();
		String today = getStringTime(System.currentTimeMillis());
		if (diff >= 0 && diff < 60 * 1000L) {
			return "刚刚";
		} else if (diff >= 0 && diff < 3600 * 1000L) {
			// Whole minutes, rounded down: 90 s gives 1分钟前, and 59 min 59 s gives 59分钟前.
			return diff / 60000L + "分钟前";
		} else if (diff >= 0 && today.equals(getStringTime(date.getTime()))) {
			// Same calendar day and at least an hour ago: 5 h 40 min gives 5小时前.
			return diff / 3600000L + "小时前";
		} else if (today.substring(0, 4).equals(dealDate2String(date, "yyyy"))) {
			return dealDate2String(date, "MM-dd HH:mm");
		}
		return dealDate2String(date, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 毫秒时间的日期 yyyy-MM-dd.
	 */
	public static String getStringTime(long time) {
		return dealDate2String(new Date(time), "yyyy-MM-dd");
	}

	/**
	 * 解析失败返回 null.
	 */
	public static Date dealString2Date(String text, String pattern) {
		if (text == null) {
			return null;
		}
		try {
			// parse reads from the start of the text, so trailing characters after a match are
			// ignored.
			return new SimpleDateFormat(pattern, Locale.US).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String dealDate2String(Date date, String pattern) {
		if (date == null) {
			return null;
		}
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}
}
