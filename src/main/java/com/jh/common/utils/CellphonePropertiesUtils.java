/*
 * Copies the display width and height in pixels, as the resources currently report them, into a
 * small Screen holder.
 */
package com.jh.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class CellphonePropertiesUtils {

	public static class Screen {
		public int widthPixels;
		public int heightPixels;
	}

	public static Screen getScreenPix(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		Screen s = new Screen();
		s.widthPixels = dm.widthPixels;
		s.heightPixels = dm.heightPixels;
		return s;
	}
}
