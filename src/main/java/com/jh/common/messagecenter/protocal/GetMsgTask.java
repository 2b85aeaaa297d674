/*
 * Runs one daemon thread that, on each round, logs the socket in when a session exists, runs one
 * receive step and sleeps for the interval the subclass gives. startGet and stopGet are
 * synchronized and can be called repeatedly; a second start while the thread runs does nothing.
 */
package com.jh.common.messagecenter.protocal;

import android.content.Context;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;

/**
 * 接收线程：反复运行 SocketApi.getMsgTask（心跳 + 取包），直到 stopGet
 */
public abstract class GetMsgTask {
	private Context context;
	private long interval;
	private volatile Thread thread;

	protected GetMsgTask(Context context, long interval) {
		this.context = context.getApplicationContext();
		this.interval = interval;
	}

	public synchronized void startGet() {
		if (thread != null) {
			return;
		}
		thread = new Thread("GetMsgTask") {
			@Override
			public void run() {
				SocketApi api = SocketApi.getInstance(context);
				// The field is volatile and compared with this thread on each round, so a thread
				// that stopGet replaced also quits after its current step, even if the interrupt
				// lands outside sleep.
				while (thread == this) {
					// 启动时还没有会话则此处补上 socket 登录（已登录过则直接返回）
					if (ContextDTO.contextInit()) {
						api.initSocket(AppSystem.getInstance().getAppId(), ContextDTO.getUserId());
					}
					api.getMsgTask.doTask();
					try {
						Thread.sleep(interval);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		// Daemon, so a running loop does not keep the VM from exiting.
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void stopGet() {
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}
}
