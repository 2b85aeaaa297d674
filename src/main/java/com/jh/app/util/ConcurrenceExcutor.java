/*
 * Runs tasks on a fixed thread pool; the shared instance has three threads. A task object that is
 * already queued or running is skipped.
 */
package com.jh.app.util;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 固定线程池执行 BaseTask, 回调同 BaseExcutor; 同一个任务对象在排队或运行时不会再次提交.
 */
public class ConcurrenceExcutor {

	private static ConcurrenceExcutor instance;

	private final ExecutorService pool;

	private final Set<BaseTask> running = new HashSet<BaseTask>();

	public ConcurrenceExcutor(int threads) {
		pool = Executors.newFixedThreadPool(threads);
	}

	public static synchronized ConcurrenceExcutor getInstance() {
		if (instance == null) {
			instance = new ConcurrenceExcutor(3);
		}
		return instance;
	}

	public void executeTaskIfNotExist(final BaseTask task) {
		synchronized (running) {
			// add returns false for a duplicate; the HashSet compares tasks by equals and
			// hashCode.
			if (!running.add(task)) {
				return;
			}
		}
		task.prepareTask();
		// The done hook removes the task after doTask, before finishTask is posted, so the task
		// can be resubmitted while its callback is still pending.
		pool.execute(BaseExcutor.wrap(task, new Runnable() {
			public void run() {
				synchronized (running) {
					running.remove(task);
				}
			}
		}));
	}
}
