/*
 * Base activity that runs tasks through BaseExcutor, keeps one reusable non-cancelable progress
 * dialog, and shows short toasts. onDestroy hides the dialog before the activity goes away.
 */
package com.jh.app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * 所有界面的基类: 执行任务, 加载框, 提示.
 */
public class BaseActivity extends Activity {

	private ProgressDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 子类初始化界面的位置, 基类不调用.
	 */
	public void init() {
	}

	public void excuteTask(BaseTask task) {
		new BaseExcutor(task).execute();
	}

	public void showLoading(String message) {
		// A finishing activity gets no dialog.
		if (isFinishing()) {
			return;
		}
		// Created lazily once and reused; later calls only change its message.
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setCancelable(false);
		}
		loadingDialog.setMessage(message);
		loadingDialog.show();
	}

	public void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void showToast(String message) {
		BaseToast.getInstance(this, message).show();
	}

	public void showToast(int resId) {
		BaseToast.getInstance(this, resId).show();
	}

	@Override
	protected void onDestroy() {
		// Dismissing first keeps the dialog from outliving its window.
		hideLoading();
		super.onDestroy();
	}
}
