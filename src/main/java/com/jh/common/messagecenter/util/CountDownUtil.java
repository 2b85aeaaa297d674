/*
 * Singleton one-shot timeout: startTime arms a daemon timer, stopTime disarms it, and if the time
 * passes first the callback runs on the timer thread. Each start cancels the previous timer, so
 * only the latest start counts.
 */
package com.jh.common.messagecenter.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 超时计时：startTime 后 timeOut 秒内未 stopTime 则回调 TimeOutCallBack
 */
public class CountDownUtil {
	private static CountDownUtil instance;
	private TimeOutCallBack timeOutCallBack;
	/**
	 * In seconds, and read when startTime runs, so a change affects only later starts. The default
	 * 10 gives a 10000 ms delay.
	 */
	private int timeOut = 10;
	private Timer timer;

	public interface TimeOutCallBack {
		void timeOut();
	}

	public static synchronized CountDownUtil getInstance() {
		if (instance == null) {
			instance = new CountDownUtil();
		}
		return instance;
	}

	public synchronized void startTime() {
		stopTime();
		final Timer t = new Timer(true);
		timer = t;
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				TimeOutCallBack callBack;
				synchronized (CountDownUtil.this) {
					// A task whose timer was replaced or stopped while it waited for the lock
					// quits here instead of firing.
					if (timer != t) {
						return;
					}
					stopTime();
					callBack = timeOutCallBack;
				}
				// Called after the lock is released, so other threads can start or stop timers
				// while the callback runs.
				if (callBack != null) {
					callBack.timeOut();
				}
			}
		}, timeOut * 1000L);
	}

	public synchronized void stopTime() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public synchronized boolean isAlive() {
		return timer != null;
	}

	public synchronized void setTimeOutCallBack(TimeOutCallBack timeOutCallBack) {
		this.timeOutCallBack = timeOutCallBack;
	}

	public synchronized void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}
}
