/*
 * Task bound to a BaseActivity. Its loading dialog shows in prepareTask and hides in success or
 * fail, and the activity serves as its context.
 */
package com.jh.app.util;

import android.content.Context;

/**
 * 属于一个界面的任务: 开始时显示该界面的加载框 (消息为 null 时不显示), 结束时隐藏.
 */
public abstract class BaseActivityTask extends BaseTask {

	protected BaseActivity activity;

	private String loadingMessage;

	public BaseActivityTask(BaseActivity activity, String loadingMessage) {
		this.activity = activity;
		this.loadingMessage = loadingMessage;
	}

	@Override
	public void prepareTask(Void... params) {
		super.prepareTask(params);
		if (loadingMessage != null) {
			activity.showLoading(loadingMessage);
		}
	}

	/**
	 * A subclass that overrides success or fail must call super, or the dialog stays shown.
	 */
	@Override
	public void success() {
		activity.hideLoading();
	}

	@Override
	public void fail(String errorMessage) {
		activity.hideLoading();
	}

	@Override
	public Context getContext() {
		return activity;
	}
}
