/*
 * Shows an image from a web address or local path in an ImageView without blocking the caller. A
 * load first sets the placeholder and records in the shared wanted map which key the view now
 * expects. It then hands decoding to a pool. The worker fills the bitmap cache and posts back to
 * the main thread, which applies the bitmap only if the view still expects that key. Each instance
 * uses its own two-thread pool, and the static loads share a three-thread pool.
 */
package com.jh.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jh.common.cache.FileCache;
import com.jh.common.download.DownloadService;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 把图片 (网址或本地路径) 显示到 ImageView: 先显示默认图, 在后台取图 (内存缓存 -> 文件缓存 -> 下载),
 * 回到主线程时该 ImageView 仍要这张图才显示.
 */
public class ImageLoader {

	/**
	 * Shared by every static load call and never shut down here, so clearLoad on an instance does
	 * not touch it.
	 */
	private static final ExecutorService sharedPool = Executors.newFixedThreadPool(3);

	private static final Handler handler = new Handler(Looper.getMainLooper());

	/** 每个 ImageView 当前要显示的图 */
	private static final Map<ImageView, String> wanted = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private final Context context;

	/**
	 * Per-instance pool; once clearLoad shuts it down, later loads through this instance only show
	 * the placeholder.
	 */
	private final ExecutorService pool = Executors.newFixedThreadPool(2);

	public ImageLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	public void load(ImageView view, String url, int defaultResId) {
		load(context, pool, view, url, defaultResId, 0, 0);
	}

	/**
	 * 停止本对象还没完成的加载.
	 */
	public void clearLoad() {
		pool.shutdownNow();
	}

	public static void load(Context context, ImageView view, String url, int defaultResId) {
		load(context, sharedPool, view, url, defaultResId, 0, 0);
	}

	/**
	 * w, h 大于 0 时按不小于 w x h 的大小缩小取样.
	 */
	public static void load(Context context, ImageView view, String url, int defaultResId, int w, int h) {
		load(context, sharedPool, view, url, defaultResId, w, h);
	}

	/**
	 * Touches the view directly, so it must run on the main thread. The key includes the size,
	 * e.g. "a.jpg#200x200", so each size of one image is cached on its own.
	 */
	private static void load(final Context context, ExecutorService pool, final ImageView view, final String url,
			int defaultResId, final int w, final int h) {
		if (TextUtils.isEmpty(url)) {
			// Dropping the entry stops a still-running load for an earlier url from replacing the
			// placeholder.
			wanted.remove(view);
			view.setImageResource(defaultResId);
			return;
		}
		final String key = url + "#" + w + "x" + h;
		// Recorded before the cache check so the newest request for this view wins, even when an
		// older one finishes later.
		wanted.put(view, key);
		Bitmap bmp = BitmapCache.getInstance().get(key);
		if (bmp != null) {
			view.setImageBitmap(bmp);
			return;
		}
		view.setImageResource(defaultResId);
		// After clearLoad the pool rejects work, so the view keeps the placeholder.
		if (pool.isShutdown()) {
			return;
		}
		pool.execute(new Runnable() {
			public void run() {
				final Bitmap b = decode(context, url, w, h);
				if (b == null) {
					return;
				}
				BitmapCache.getInstance().put(key, b);
				handler.post(new Runnable() {
					public void run() {
						// The view may have been reused for another url meanwhile; the bitmap
						// stays cached either way.
						if (key.equals(wanted.get(view))) {
							view.setImageBitmap(b);
						}
					}
				});
			}
		});
	}

	/**
	 * Web addresses are first fetched into the file cache, and other values are decoded as file
	 * paths. Returns null when the download or the rename fails.
	 */
	private static Bitmap decode(Context context, String url, int w, int h) {
		String path = url;
		if (url.startsWith("http://") || url.startsWith("https://")) {
			path = FileCache.getInstance(context).getLocalFileAbsoluteName(url, FileCache.FileEnum.IMAGE);
			// 同一张图同时只下载一次（查看器的一页会在建页和选中时各加载一次）
			synchronized (path.intern()) {
				if (!new File(path).exists()) {
					// Downloading into a .tmp file and renaming it afterwards keeps a half-written
					// file from passing the exists check.
					File tmp = new File(path + ".tmp");
					tmp.delete();
					if (!DownloadService.getInstance().syncAdvanceTask(url, tmp.getPath()) || !tmp.renameTo(new File(path))) {
						return null;
					}
				}
			}
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (w > 0 && h > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int sample = 1;
			// Doubles the sample while the halved size still covers w x h. For 1000x800 with
			// 200x200 it goes to 2, then to 4 (250x200), and stops because 125 < 200.
			while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
		}
		return BitmapFactory.decodeFile(path, opts);
	}
}
