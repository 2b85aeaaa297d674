package com.jh.news.com.utils;

/**
 * 首页新闻列表滚动时的状态标记.
 */
public class Configure {
	/** 刚下拉刷新过 */
	public static boolean isHeaderRefreshBoolean = false;
	/** 轮播图在屏上 */
	public static boolean hotSpotVisible = true;
	/** 已切换过 (滚出过首行) */
	public static boolean isQieHuan = false;
}
