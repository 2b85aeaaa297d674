/*
 * Static text formatters for the gold screens.
 */
package com.pelmedor.gold.util;

import java.text.DecimalFormat;

/**
 * 金币界面的文字格式
 */
public class EditUtil {

	/**
	 * 金币数取整并按千分位显示："12345.0" → "12,345"
	 */
	public static String goldFormat(String gold) {
		// DecimalFormat rounds half-even and groups by the default locale, so "1234.5" gives
		// "1,234" where comma is the separator; non-numeric input throws NumberFormatException.
		return new DecimalFormat("#,##0").format(Double.parseDouble(gold));
	}

	/**
	 * 排行里的用户名，过长的截断
	 */
	public static String nameFormat(String name) {
		if (name == null) {
			return "";
		}
		return name.length() > 8 ? name.substring(0, 8) + "…" : name;
	}

	/**
	 * 动态消息（以 ; 分隔）连成一行跑马灯文字
	 */
	public static String marqueeFormat(String dynamics) {
		return dynamics.replace(";", "　　　");
	}
}
