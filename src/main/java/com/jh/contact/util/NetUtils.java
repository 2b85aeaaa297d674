/*
 * Static checks for network connectivity and lock-screen state.
 */
package com.jh.contact.util;

import android.app.KeyguardManager;
import android.content.Context;

import com.jh.net.NetStatus;

/**
 * 网络与锁屏状态
 */
public class NetUtils {

	public static boolean isNetworkConnected(Context context) {
		return NetStatus.hasNet(context);
	}

	/** 是否处于锁屏 */
	public static boolean isKeyguard(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// True while the keyguard blocks input, meaning the screen is locked.
		return km.inKeyguardRestrictedInputMode();
	}
}
