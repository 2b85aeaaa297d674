/*
 * Static accessors over the private "user_setting" preferences: image-loading mode flags, a
 * new-disclosure flag, a subscription flag and the chosen default paper. Each setter commits
 * synchronously. canLoadImage combines two of the flags with the live network state to decide
 * whether images load now.
 */
package com.jh.news.usercenter.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 用户设置 (配置 "user_setting"): 看新闻时的图片加载方式, 是否有新爆料, 是否已订阅默认报纸, 所选的默认报纸.
 */
public class UserSettingHelper {

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences("user_setting", Context.MODE_PRIVATE);
	}

	/** 1: 不总是加载图片 */
	public static int getLoadImageType_noAlways(Context context) {
		return sp(context).getInt("load_image_no_always", 0);
	}

	/** 1: 仅 wifi 下加载图片 */
	public static int getLoadImageType_onlywifi(Context context) {
		return sp(context).getInt("load_image_only_wifi", 0);
	}

	/** 1: 总是加载图片 */
	public static void setLoadPicWhenReadNews_always(Context context, int value) {
		sp(context).edit().putInt("load_image_always", value).commit();
	}

	public static void setLoadImageType_noAlways(Context context, int value) {
		sp(context).edit().putInt("load_image_no_always", value).commit();
	}

	public static void setLoadImageType_onlywifi(Context context, int value) {
		sp(context).edit().putInt("load_image_only_wifi", value).commit();
	}

	/** 按所选方式，现在是否加载图片 */
	public static boolean canLoadImage(Context context) {
		// The checks run in order, and no-always at 1 wins over only-wifi. Example: no-always 0
		// and only-wifi 1 on mobile data gives false; with neither flag at 1 the result is true.
		if (getLoadImageType_noAlways(context) == 1) {
			return false;
		}
		if (getLoadImageType_onlywifi(context) == 1) {
			NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			// No active network, a disconnected one, or a non-wifi type all count as not on wifi.
			return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
		}
		return true;
	}

	public static boolean hasNewDiscloseMessage(Context context) {
		return sp(context).getBoolean("new_disclose", false);
	}

	public static void setNewDiscloseMessage(Context context, boolean has) {
		sp(context).edit().putBoolean("new_disclose", has).commit();
	}

	public static boolean isSubscribe(Context context) {
		return sp(context).getBoolean("subscribe", false);
	}

	public static void setSubscribe(Context context, boolean subscribe) {
		sp(context).edit().putBoolean("subscribe", subscribe).commit();
	}

	/** 在报纸列表里选的默认报纸 (未选时为 null) */
	public static void setDefaultPaper(Context context, String paperId, String paperName) {
		// Both keys go in one commit, so the id and the name change together.
		sp(context).edit().putString("paper_id", paperId).putString("paper_name", paperName).commit();
	}

	public static String getDefaultPaperId(Context context) {
		// Null until setDefaultPaper has stored an id.
		return sp(context).getString("paper_id", null);
	}

	public static String getDefaultPaperName(Context context) {
		return sp(context).getString("paper_name", null);
	}
}
