/*
 * Base unit of background work. An executor calls prepareTask, then runTask on a worker thread,
 * then finishTask on the main thread. runTask turns any exception from doTask into a failed state,
 * and finishTask calls success, fail(JHException) or fail(String) unless the task was cancelled.
 */
package com.jh.app.util;

import android.content.Context;

import com.jh.common.app.application.AppSystem;
import com.jh.exception.JHException;

/**
 * 后台任务单元: prepareTask 在调用线程, doTask 在后台线程, 然后在主线程 success() 或 fail(message).
 * doTask 正常返回且 isSuccess() 为真时成功; doTask 抛出异常或 setSuccessFlag(false) 时失败.
 */
public abstract class BaseTask {

	/**
	 * Starts true, so a task that neither throws nor clears this flag succeeds.
	 */
	private volatile boolean successFlag = true;

	private volatile boolean cancel = false;

	private String errorMessage;

	private Exception exception;

	public void prepareTask(Void... params) {
	}

	public abstract void doTask() throws JHException;

	public void success() {
	}

	public void fail(String errorMessage) {
	}

	/**
	 * Records the exception, then falls through to the String overload, so a subclass that
	 * overrides only fail(String) still sees JHException failures.
	 */
	public void fail(JHException e) {
		exception = e;
		fail(errorMessage);
	}

	public Context getContext() {
		return AppSystem.getInstance().getContext();
	}

	public void setSuccessFlag(boolean successFlag) {
		this.successFlag = successFlag;
	}

	public boolean isSuccess() {
		return successFlag;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void cancelTask() {
		cancel = true;
	}

	public Exception getException() {
		return exception;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * 后台线程部分, 由执行器调用.
	 */
	void runTask() {
		try {
			doTask();
		} catch (Exception e) {
			e.printStackTrace();
			exception = e;
			successFlag = false;
			// A message set earlier through setErrorMessage wins over the exception's own message.
			if (errorMessage == null) {
				errorMessage = e.getMessage();
			}
		}
	}

	/**
	 * 主线程部分: 取消的任务不回调.
	 */
	void finishTask() {
		// Cancelling only suppresses the callbacks; doTask still runs to its end.
		if (cancel) {
			return;
		}
		if (successFlag) {
			success();
		} else if (exception instanceof JHException) {
			fail((JHException) exception);
		} else {
			fail(errorMessage);
		}
	}
}
