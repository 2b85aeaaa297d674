/*
 * Opens the system package installer for an APK file path.
 */
package com.jh.common.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class AppInstallUtil {

	/**
	 * 打开系统安装界面安装 apk 文件.
	 */
	public static void installApp(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The APK MIME type lets the system send this view intent to the package installer.
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
