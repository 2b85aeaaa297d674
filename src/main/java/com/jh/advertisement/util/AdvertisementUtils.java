/*
 * Static helpers for showing ads: check a cached image file, open an ad link in a browser, and
 * test whether a view is on screen from its screen position and the display size.
 */
package com.jh.advertisement.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import java.io.File;

/**
 * 广告工具类
 */
public class AdvertisementUtils {

	/**
	 * 广告图片是否已缓存（文件存在且不为空）
	 */
	public static boolean hasImageCache(String path) {
		File file = new File(path);
		// A zero-length file counts as not cached.
		return file.exists() && file.length() > 0;
	}

	/**
	 * 用浏览器打开广告链接
	 */
	public static void gotoBrowser(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets a non-activity context, such as the application context, start the
		// browser.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 视图是否显示在屏幕范围内
	 */
	public static boolean isViewInScreen(View view) {
		if (!view.isShown()) {
			return false;
		}
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Horizontally only the left edge is tested. Vertically the view counts while any part
		// lies between the top and bottom of the screen. For example, a top of -50 with height 80
		// passes, since 30 >= 0.
		return location[0] >= 0 && location[0] < getScreenWidth(view.getContext())
				&& location[1] + view.getHeight() >= 0
				&& location[1] < getScreenHeight(view.getContext());
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
