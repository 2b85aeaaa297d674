/*
 * Formats chat timestamps as Chinese labels and converts dates to and from text. getChatMsgDate
 * picks a format from how far the date lies before now: a period label and time for today, 昨天 for
 * yesterday, month and day for other nearby dates in this year, and otherwise the full year. It
 * returns an empty string when a message follows the previous one within a minute.
 */
package com.jh.contact.util;

import com.jh.common.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	private static final String MIDDAY = "中午";  // 11:00-13:00
	private static final String MORNING = "早上"; //早上 06:00-09:00
	private static final String FORENOON = "上午"; //9:00-11:00
	private static final String AFTERNOON = "下午"; //13:00-18:00
	private static final String EVENING = "晚上"; //18:00-24:00
	private static final String WEEHOURS = "凌晨"; //1:00-6:00
	private static final String YESTERDAY = "昨天";
	
	private static final String patternYear = "yyyy年MM月dd日";
	private static final String patternMonth = "MM月dd日";

	/**
	 * Milliseconds in a day and in a minute, used for the day count and for the one-minute
	 * grouping gap.
	 */
	private static final long day = 24 * 60 * 60 * 1000;
	private static final long time_1m = 60000;
	
	
	/**
	 * 
	 * @param pre 前一记录时间
	 * @param date
	 * @return
	 */
	public static String getChatMsgDate(Date pre, Date date) {
		String chatMsgDate = "";
		Date creenDate = new Date();

		long interval = 0;

		if (pre != null) {
			interval = date.getTime() - pre.getTime();
		}

		// A message less than a minute after pre gets no label, so a quick burst of messages shows
		// one timestamp.
		if (pre != null && interval < time_1m) {

		} else {
			// Counts whole days elapsed, truncated, so 30 hours gives 1. Example: with now on the
			// 15th at 10:00 and the date on the 14th at 22:30, this gives 0, the days of the month
			// differ, and the next branch yields 昨天晚上22:30.
			int intervalDay = (int) ((creenDate.getTime() - date.getTime())/ day);

			if ((intervalDay >= 0 && intervalDay < 1)
					&& date.getDate() == creenDate.getDate()) {
				chatMsgDate = getHoursAndMinutes(date.getHours(), date.getMinutes());
			} else if (intervalDay >= 0 && intervalDay < 2
					&& new Date(date.getTime() + day).getDate() == creenDate.getDate()) {// 昨天：次日即今天
				chatMsgDate = YESTERDAY + getHoursAndMinutes(date.getHours(), date.getMinutes());
			} else if (intervalDay >= 0 && intervalDay < 3
					&& creenDate.getYear() == date.getYear()) {
				chatMsgDate = DateUtils.getDateToString(patternMonth, date)
						+ getHoursAndMinutes(date.getHours(), date.getMinutes());
			} else {
				// 转换为 yyyy年MM月dd日
				chatMsgDate = DateUtils.getDateToString(patternYear, date)
						+ getHoursAndMinutes(date.getHours(), date.getMinutes());
			}
		}
		return chatMsgDate;
	}
	
	private static String getDateTime(int time) {
		String dateTimeStr = "";
		// Buckets the hour into a period label; hour 0 is in no range and falls through to
		// EVENING.
		if (time >= 1 && time < 6) {
			dateTimeStr = WEEHOURS;//凌晨 1:00-6:00
		} else if (time >= 6 && time < 9) {
			dateTimeStr = MORNING;//早上 06:00-09:00
		} else if (time >= 6 && time < 9) {
			dateTimeStr = WEEHOURS; //凌晨
		} else if (time >= 9 && time < 11) {
			dateTimeStr = FORENOON; //9:00-11:00
		} else if (time >= 11 && time < 13) {
			dateTimeStr = MIDDAY;  // 11:00-13:00
		} else if (time >= 13 && time < 18) {
			dateTimeStr = AFTERNOON;
		} else {
			dateTimeStr = EVENING; //18:00-24:00
		}
		return dateTimeStr;
	}
	
	private static String getHoursAndMinutes(int hours, int Minutes) {
		
		return getDateTime(hours) + getLessThan10(hours) + ":" + getLessThan10(Minutes);
	}
	
	public static String getNotificationDate(Date date) {
		
		return getChatMsgDate(null, date);
	}
	
	// 首位补零
	private static String getLessThan10(int number) {
		// Pads single digits, so 7 becomes 07 and 12 stays 12.
		String lessThan10 = "";
		if (number < 10) {
			lessThan10 = "0" + number;
		} else {
			lessThan10 = "" + number;
		}
		return lessThan10;
	}
	
	public static String SimpleDateFormat(String pattern,Date date){
		// Builds a fresh formatter on each call, so no SimpleDateFormat instance, which is not
		// thread-safe, is shared.
		SimpleDateFormat simpleDateFormat=new SimpleDateFormat(pattern);
		return simpleDateFormat.format(date);
	}
	
	public static Date SimpleDateFormatToDate(String pattern,String string) throws Exception{
		SimpleDateFormat simpleDateFormat=new SimpleDateFormat(pattern);
		// Throws ParseException when the text doesn't match the pattern.
		return simpleDateFormat.parse(string);
	}
	
}
