/*
 * Base activity for the news screens, with helpers for full-screen mode, opening screens, queued
 * tasks, toasts and a network check with a warning.
 */
package com.jh.news.com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.net.NetStatus;

/**
 * 新闻各界面的基类: 记录界面使用, 主题, 全屏切换, 打开界面, 任务.
 */
public class BaseActivity extends BaseCollectActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Sets the full-screen window flag; quitFullScreen clears it again.
	 */
	protected void setFullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	protected void quitFullScreen() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Opens the activity class given, from this one.
	 */
	public void show(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/** 同一个任务还在排队或运行时不再执行 */
	public void executeExclude(BaseTask task) {
		ConcurrenceExcutor.getInstance().executeTaskIfNotExist(task);
	}

	public void showToastShort(String text) {
		BaseToastV.getInstance(this).showToastShort(text);
	}

	/** 网络是否可用; 不可用且 quiet 为 false 时提示 */
	public boolean checkNewWork(boolean quiet) {
		// The warning toast is shown only when the check fails and quiet is false; the result is
		// returned either way.
		boolean hasNet = NetStatus.hasNet(this);
		if (!hasNet && !quiet) {
			showToastShort("网络连接失败，请检查网络");
		}
		return hasNet;
	}
}
