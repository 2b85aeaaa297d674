/*
 * Downloads web addresses to files on a fixed-size thread pool and reports progress and the result
 * on the main thread. Each queued task is registered under its address in a shared map;
 * stopDownload removes it and marks it cancelled, which ends its read loop and silences every
 * callback still pending. Advance tasks resume a partial file with an HTTP Range request, and a
 * server that answers with the full body makes the file start over. downNotifyTask wraps the
 * caller's listener to mirror progress in a notification.
 */
package com.jh.common.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.jh.exception.JHException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP 下载到文件. 每个队列有固定数目的线程; 回调在主线程.
 * "Advance" 的下载是续传: 文件已有一部分时带 Range 头只取剩下的部分.
 */
public class DownloadService {

	/**
	 * All notification downloads share this id, so two running at once update and cancel the same
	 * notification.
	 */
	private static final int NOTIFY_ID = 1007;

	private static DownloadService instance;

	private final ExecutorService pool;

	/**
	 * Address to the latest task queued for it; guarded by synchronizing on the map itself.
	 */
	private final HashMap<String, Task> tasks = new HashMap<String, Task>();

	private final Handler handler = new Handler(Looper.getMainLooper());

	private DownloadService(int size) {
		pool = Executors.newFixedThreadPool(size);
	}

	public static synchronized DownloadService getInstance() {
		if (instance == null) {
			// The shared queue runs at most 3 downloads at a time; further tasks wait in the pool.
			instance = new DownloadService(3);
		}
		return instance;
	}

	/**
	 * Returns a separate queue with its own pool and task map, so its addresses are not checked
	 * against the shared queue.
	 */
	public static DownloadService newDownLoadQueue(int size) {
		return new DownloadService(size);
	}

	/**
	 * 从头下载, 覆盖已有文件.
	 */
	public void executeDownloadTask(String url, String path, DownloadListener listener) {
		// No duplicate check here: a second task for the same address replaces the first in the
		// map, so stopDownload then reaches only the newer one.
		submit(new Task(url, path, listener, false));
	}

	/**
	 * 续传下载; restart 为 true 时丢掉已有部分从头下载. 同一网址正在下载时抛出 DownloadException.
	 */
	public void executeAdvanceDownloadTask(String url, String path, DownloadListener listener, boolean restart)
			throws DownloadException {
		synchronized (tasks) {
			if (tasks.containsKey(url)) {
				throw new DownloadException("already downloading: " + url);
			}
		}
		// resume is the inverse of restart: restart false keeps the existing bytes and asks only
		// for the rest.
		submit(new Task(url, path, listener, !restart));
	}

	/**
	 * 续传下载, 在调用线程完成; 返回是否成功.
	 */
	public boolean syncAdvanceTask(String url, String path) {
		try {
			// The null listener makes post skip every callback; this task is never put in the map,
			// so stopDownload cannot stop it.
			new Task(url, path, null, true).download();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 续传下载, 同时在通知栏显示进度.
	 */
	public void downNotifyTask(Context context, String url, String path, final DownloadListener listener) {
		final Context ctx = context.getApplicationContext();
		final NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android O a notification must belong to a channel; low importance keeps it
			// silent.
			nm.createNotificationChannel(new NotificationChannel("download", "download", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(ctx, "download");
		} else {
			builder = new Notification.Builder(ctx);
		}
		int icon = ctx.getApplicationInfo().icon;
		// Falls back to the system download icon when the app declares no icon, since a
		// notification needs a valid small icon.
		builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_sys_download).setContentTitle(ctx.getPackageManager().getApplicationLabel(ctx.getApplicationInfo()))
				.setOngoing(true).setProgress(100, 0, false);
		nm.notify(NOTIFY_ID, builder.build());
		try {
			executeAdvanceDownloadTask(url, path, new DownloadListener() {
				// Total size as reported; stays 0 while the server gives no length, which keeps
				// the progress bar from dividing by zero.
				float all;

				public void setDownAllSize(float downLoadAllSize) {
					all = downLoadAllSize;
					listener.setDownAllSize(downLoadAllSize);
				}

				public void setDownloadedSize(float downloadedSize) {
					if (all > 0) {
						// Percent done, e.g. 500,000 of 2,000,000 bytes gives 25.
						nm.notify(NOTIFY_ID, builder.setProgress(100, (int) (downloadedSize * 100 / all), false).build());
					}
					listener.setDownloadedSize(downloadedSize);
				}

				public void success(String url, String filePath) {
					nm.cancel(NOTIFY_ID);
					listener.success(url, filePath);
				}

				public void failed(String url, Exception e) {
					nm.cancel(NOTIFY_ID);
					listener.failed(url, e);
				}
			}, false);
		} catch (DownloadException e) {
			// The notification shown above is removed before the error is rethrown unchecked, so a
			// refused duplicate leaves nothing on screen.
			nm.cancel(NOTIFY_ID);
			throw new JHException(e);
		}
	}

	/**
	 * 停止该网址的下载; 停止后不再回调.
	 */
	public void stopDownload(String url) {
		synchronized (tasks) {
			Task t = tasks.remove(url);
			if (t != null) {
				// Setting the flag ends the worker's loop at its next read; the worker still runs
				// to the end, but post drops its callbacks.
				t.cancel = true;
			}
		}
	}

	private void submit(final Task task) {
		synchronized (tasks) {
			tasks.put(task.url, task);
		}
		pool.execute(new Runnable() {
			public void run() {
				Exception error = null;
				try {
					task.download();
				} catch (Exception e) {
					error = e;
				}
				synchronized (tasks) {
					// Removes the entry only if it is still this task, so an older task for the
					// same address finishing late does not unregister a newer one.
					if (tasks.get(task.url) == task) {
						tasks.remove(task.url);
					}
				}
				final Exception fe = error;
				// A cancelled task ends without error, so success is posted here too, but post
				// discards it because cancel is set.
				post(task, new Runnable() {
					public void run() {
						if (fe == null) {
							task.listener.success(task.url, task.path);
						} else {
							task.listener.failed(task.url, fe);
						}
					}
				});
			}
		});
	}

	private void post(final Task task, final Runnable r) {
		// Tasks without a listener, from syncAdvanceTask, get no callbacks at all.
		if (task.listener == null) {
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				// Checked on the main thread when the callback runs, so callbacks queued before
				// stopDownload are dropped as well.
				if (!task.cancel) {
					r.run();
				}
			}
		});
	}

	private class Task {
		final String url;
		final String path;
		final DownloadListener listener;
		final boolean resume;
		/**
		 * volatile because stopDownload sets it on the caller's thread while the worker reads it
		 * in its loop.
		 */
		volatile boolean cancel;

		Task(String url, String path, DownloadListener listener, boolean resume) {
			this.url = url;
			this.path = path;
			this.listener = listener;
			this.resume = resume;
		}

		void download() throws IOException {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			// Resume starts after the bytes already on disk; e.g. a 400-byte file requests
			// "bytes=400-".
			long start = resume && file.exists() ? file.length() : 0;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (start > 0) {
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			try {
				int code = conn.getResponseCode();
				// 416 means the requested range starts past the end, so the existing file is taken
				// as complete and both sizes are reported as its length.
				if (code == 416 && start > 0) {
					// 已经下载完整
					sizes(start, start);
					return;
				}
				if (code == HttpURLConnection.HTTP_OK) {
					// A 200 reply carries the whole body even though a Range was sent, so writing
					// restarts at offset 0.
					start = 0;
				} else if (code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + code + " " + url);
				}
				long len = conn.getContentLength();
				// Total is what is on disk plus what remains: 400 bytes kept and a 206 with length
				// 600 gives 1000; unknown length gives -1 and no total callback.
				final long total = len >= 0 ? start + len : -1;
				sizes(total, -1);
				InputStream in = conn.getInputStream();
				RandomAccessFile raf = new RandomAccessFile(file, "rw");
				try {
					// Truncating to start drops anything past the resume point; for a fresh
					// download start is 0, so an old file is emptied before writing.
					raf.setLength(start);
					raf.seek(start);
					byte[] b = new byte[8192];
					long done = start;
					long last = 0;
					int n;
					// read returns -1 at end of stream; checking cancel first stops before the
					// next read once the task is stopped.
					while (!cancel && (n = in.read(b)) > 0) {
						raf.write(b, 0, n);
						done += n;
						// Progress is posted at most about every 200 ms so the main thread is not
						// flooded.
						if (System.currentTimeMillis() - last > 200) {
							last = System.currentTimeMillis();
							sizes(-1, done);
						}
					}
					// One final report after the loop so the listener always sees the last byte
					// count.
					sizes(-1, done);
				} finally {
					raf.close();
					in.close();
				}
			} finally {
				conn.disconnect();
			}
		}

		/**
		 * -1 in either argument means that value is not reported in this callback.
		 */
		private void sizes(final long all, final long done) {
			post(this, new Runnable() {
				public void run() {
					if (all >= 0) {
						listener.setDownAllSize(all);
					}
					if (done >= 0) {
						listener.setDownloadedSize(done);
					}
				}
			});
		}
	}
}
