/*
 * Decodes a local image as a downsampled thumbnail and keeps it in a static cache keyed by path. A
 * cached bitmap is returned again until the garbage collector reclaims it.
 */
package com.jh.contact.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 聊天图片缩略图缓存（按本地路径）
 */
public class ImageUtil {
	private static final int THUMB_SIZE = 100;// 与聊天列表里的图片大小一致
	/**
	 * Soft references let the VM free thumbnails under memory pressure; the entry then yields null
	 * and the image is decoded again.
	 */
	private static Map<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * 解码本地图片的缩略图放入缓存；不是本地图片时返回null
	 */
	public static synchronized Bitmap putToCache(Context context, String path) {
		SoftReference<Bitmap> ref = cache.get(path);
		Bitmap bitmap = ref == null ? null : ref.get();
		if (bitmap == null && path != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// First pass reads only the image size, without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// Shrink factor is the longer side divided by 100, with a floor of 1. For example,
			// 1000x800 gives 10, and 60x40 gives 1.
			options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / THUMB_SIZE);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, options);
			// A failed decode is not cached and returns null.
			if (bitmap != null) {
				cache.put(path, new SoftReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}
}
