/*
 * Unbound Android service that drains the shared upload queue into a static executor and stops
 * itself once that work is done.
 */
package com.jh.common.upload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;

/**
 * 上传服务：每次启动把 UpLoadService 队列里的任务依次交给一个单线程执行器（回调在主线程），
 * 这些任务都结束后停下自己（其间又被启动则不停）
 */
public class UploadAndroidService extends Service {
	private static ConcurrenceExcutor excutor = new ConcurrenceExcutor(1);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		BaseTask task;
		while ((task = UpLoadService.getInstance().getTaskQueue().poll()) != null) {
			excutor.executeTaskIfNotExist(task);
		}
		// Queued last, so on the one-thread executor its success runs after the uploads above.
		// stopSelf(startId) does nothing if a newer start has arrived, which keeps the service
		// running for that batch.
		excutor.executeTaskIfNotExist(new BaseTask() {
			@Override
			public void doTask() {
			}

			@Override
			public void success() {
				stopSelf(startId);
			}
		});
		// The system does not restart it if the process dies.
		return START_NOT_STICKY;
	}
}
