/*
 * Process-wide toast that formats the stored coin amount into a string resource. Callers set the
 * amount, then call show.
 */
package com.jh.advertisement.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 浏览、点击广告获得金币时的提示
 */
public class GoldToast {

	private static GoldToast instance;
	private Context context;
	private int goldNum;

	private GoldToast() {
	}

	/**
	 * Each call replaces the stored context with the application context, so the singleton keeps
	 * no activity.
	 */
	public static GoldToast getInstance(Context context) {
		if (instance == null) {
			instance = new GoldToast();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	public GoldToast setGoldNum(int goldNum) {
		this.goldNum = goldNum;
		return this;
	}

	public void show() {
		Toast.makeText(context, context.getString(R.string.ads_gold_toast, goldNum), Toast.LENGTH_SHORT).show();
	}
}
