/*
 * Builds an OK/Cancel alert dialog, shows it as an overlay window so it can appear without an
 * activity, and wraps it.
 */
package com.jh.common.messagecenter.notification;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.WindowManager;

/**
 * 系统级对话框：可从接收器、应用上下文弹出（悬浮窗类型）
 */
public class SystemAlertDialog {
	private AlertDialog dialog;

	private SystemAlertDialog(AlertDialog dialog) {
		this.dialog = dialog;
	}

	public static SystemAlertDialog showSystemDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener ok) {
		// A null cancel listener still shows the Cancel button, which then just dismisses the
		// dialog.
		return showSystemDialog(context, title, msg, ok, null);
	}

	public static SystemAlertDialog showSystemDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(android.R.string.ok, ok)
				.setNegativeButton(android.R.string.cancel, cancel).create();
		// The window type must be set before show. API 26 and above accept only
		// TYPE_APPLICATION_OVERLAY here and older versions use TYPE_SYSTEM_ALERT; both need the
		// overlay permission.
		dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
		return new SystemAlertDialog(dialog);
	}
}
