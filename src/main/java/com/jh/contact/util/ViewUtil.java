/*
 * Keeps one static progress dialog. showProgressView opens a non-cancelable dialog with a
 * string-resource message unless one is already showing. dimissProgressView closes it and drops
 * the reference.
 */
package com.jh.contact.util;

import android.content.Context;

import com.jh.contact.view.ProgressDialog;

/**
 * 视图工具util
 */
public class ViewUtil {
	private static ProgressDialog progressDialog;

	public synchronized static void showProgressView(Context con, int message) {
		boolean show = progressDialog == null ? false : progressDialog.isShowing();
		if (!show) {
			// Creates a new dialog each time, tied to the given context.
			progressDialog = new ProgressDialog(con, true);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(con.getString(message));
			progressDialog.show();
		}
	}

	public synchronized static void dimissProgressView() {
		boolean show = progressDialog == null ? false : progressDialog.isShowing();
		if (show) {
			progressDialog.dismiss();
		}
		// 不再留着对话框（和它的Activity）
		progressDialog = null;
	}
}
