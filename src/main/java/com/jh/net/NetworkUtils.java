/*
 * Static shortcut for the same network check that NetStatus does.
 */
package com.jh.net;

import android.content.Context;

public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		return NetStatus.hasNet(context);
	}
}
