/*
 * Builds a fresh toaster per call, bound to the application context when one exists. show displays
 * the toast at once on the main thread, and otherwise posts it to the shared main-thread Handler.
 */
package com.jh.app.util;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

/**
 * 长短提示; 从任何线程调用都在主线程显示.
 */
public class BaseToastV {

	private final Context context;

	private BaseToastV(Context context) {
		// Falls back to the given context when the application context is null.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static BaseToastV getInstance(Context context) {
		return new BaseToastV(context);
	}

	public void showToastShort(String text) {
		show(text, Toast.LENGTH_SHORT);
	}

	public void showToastLong(String text) {
		show(text, Toast.LENGTH_LONG);
	}

	void show(final CharSequence text, final int duration) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, duration).show();
			return;
		}
		BaseExcutor.MAIN.post(new Runnable() {
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		});
	}
}
