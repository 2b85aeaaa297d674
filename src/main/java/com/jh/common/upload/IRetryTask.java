/*
 * Runs the wrapped task at most three times and stops early once it succeeds or is cancelled.
 * Cancellation and every callback go to the wrapped task, and this task's outcome is copied from
 * it.
 */
package com.jh.common.upload;

import com.jh.app.util.BaseTask;
import com.jh.exception.JHException;

/**
 * 可重试的任务：运行被包的任务，失败且未取消时再试，结果（成功、异常）取自它；回调也交给它
 */
public class IRetryTask extends BaseTask {
	private static final int TIMES = 3;
	protected BaseTask task;
	private JHException lastException;

	public IRetryTask(BaseTask task) {
		this.task = task;
	}

	@Override
	public void doTask() throws JHException {
		for (int i = 0; i < TIMES && !task.isCancel(); i++) {
			// Cleared on each round, so only the last attempt's error is kept: a failure followed
			// by a success leaves it null.
			lastException = null;
			try {
				task.doTask();
			} catch (JHException e) {
				lastException = e;
				// A thrown exception counts as failure even if the task had already set success.
				task.setSuccessFlag(false);
			}
			if (task.isSuccess()) {
				break;
			}
		}
		// Example: fail, fail, succeed ends successful after three runs; three failures end
		// unsuccessful, holding the third error.
		setSuccessFlag(task.isSuccess());
	}

	@Override
	public void cancelTask() {
		super.cancelTask();
		task.cancelTask();
	}

	@Override
	public Exception getException() {
		return lastException != null ? lastException : task.getException();
	}

	@Override
	public void success() {
		task.success();
	}

	@Override
	public void fail(String errorMessage) {
		task.setSuccessFlag(false);
		// The recorded exception is preferred over the text so the wrapped task sees the real
		// error.
		if (lastException != null) {
			task.fail(lastException);
		} else {
			task.fail(errorMessage);
		}
	}

	@Override
	public void fail(JHException e) {
		task.fail(e);
	}
}
