/*
 * Keeps decoded bitmaps in one process-wide least-recently-used cache, measured in bytes, that
 * evicts the oldest entries once the limit is reached.
 */
package com.jh.common.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 内存里的图片缓存 (最多用八分之一的可用内存), 以网址或路径为键.
 */
public class BitmapCache {

	private static final BitmapCache instance = new BitmapCache();

	/**
	 * The limit is in bytes because sizeOf returns byte counts; e.g. a 256 MB heap limit gives a
	 * 32 MB cache.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static BitmapCache getInstance() {
		return instance;
	}

	public Bitmap get(String key) {
		return cache.get(key);
	}

	public void put(String key, Bitmap bitmap) {
		// LruCache rejects a null key or bitmap with NullPointerException, so callers must skip
		// failed decodes.
		cache.put(key, bitmap);
	}

	public void clearCache() {
		cache.evictAll();
	}
}
