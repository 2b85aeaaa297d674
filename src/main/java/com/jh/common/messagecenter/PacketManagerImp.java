/*
 * Singleton that asks the package manager for the installed version of a given package. It keeps
 * the application context of its first caller, and the context passed to later getInstance calls
 * is ignored.
 */
package com.jh.common.messagecenter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 查询本机已装包的版本
 */
public class PacketManagerImp {
	private static PacketManagerImp instance;
	private Context context;

	private PacketManagerImp(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized PacketManagerImp getInstance(Context context) {
		if (instance == null) {
			instance = new PacketManagerImp(context);
		}
		return instance;
	}

	/**
	 * 已装的 packageCode 版本号不低于 versionCode 时为 true；未安装为 false
	 */
	public boolean isNewest(String packageCode, int versionCode) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageCode, 0);
			// Example: with version 5 installed, asking for 5 gives true and asking for 6 gives
			// false.
			return info.versionCode >= versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
