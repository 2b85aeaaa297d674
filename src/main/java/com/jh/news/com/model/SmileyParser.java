/*
 * Turns expression codes in text into images for display, using the same expression table that
 * chat uses. The table is loaded once, when the single instance is created.
 */
package com.jh.news.com.model;

import android.content.Context;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.util.FaceConversionUtil;

/**
 * 评论里的表情代码（如 "[OK]"）换成图片；与聊天共用 FaceConversionUtil 的表情表
 */
public class SmileyParser {
	private static SmileyParser instance;
	private Context context;

	private SmileyParser() {
		context = AppSystem.getInstance().getContext();
		// Loads the expression table while the instance is created, so replace() can use it
		// straight away.
		FaceConversionUtil.getInstace().getFileText(context);
	}

	public static synchronized SmileyParser getInstance() {
		if (instance == null) {
			instance = new SmileyParser();
		}
		return instance;
	}

	public CharSequence replace(String text) {
		// Null text is treated as empty, so the call never receives null.
		return FaceConversionUtil.getInstace().getExpressionString(context, text == null ? "" : text);
	}
}
