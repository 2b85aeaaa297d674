package com.jh.app.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 像 AsyncTask 一样执行一个 BaseTask: prepareTask 在调用线程, doTask 在新线程, 结果回到主线程.
 */
public class BaseExcutor {

	static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final BaseTask task;

	public BaseExcutor(BaseTask task) {
		this.task = task;
	}

	public void execute(Void... params) {
		task.prepareTask(params);
		new Thread(wrap(task, null)).start();
	}

	/**
	 * 后台执行任务, 完成后在主线程回调; done 在后台部分结束后运行 (可为 null).
	 */
	static Runnable wrap(final BaseTask task, final Runnable done) {
		return new Runnable() {
			public void run() {
				task.runTask();
				// done runs on the worker before finishTask is posted. A resubmitted task can
				// therefore start before this run's success or fail.
				if (done != null) {
					done.run();
				}
				MAIN.post(new Runnable() {
					public void run() {
						task.finishTask();
					}
				});
			}
		};
	}
}
