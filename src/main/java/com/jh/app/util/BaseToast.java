/*
 * Short toast holder that resolves a resource id to text when it is built. It shows through
 * BaseToastV, so show works from any thread.
 */
package com.jh.app.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示.
 */
public class BaseToast {

	private final Context context;

	private final CharSequence text;

	private BaseToast(Context context, CharSequence text) {
		this.context = context;
		this.text = text;
	}

	public static BaseToast getInstance(Context context, String text) {
		return new BaseToast(context, text);
	}

	public static BaseToast getInstance(Context context, int resId) {
		// getText keeps styled text, unlike getString.
		return new BaseToast(context, context.getText(resId));
	}

	public void show() {
		BaseToastV.getInstance(context).show(text, Toast.LENGTH_SHORT);
	}
}
