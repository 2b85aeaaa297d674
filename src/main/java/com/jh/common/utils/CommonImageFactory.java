/*
 * Shrinks an image file in two steps, a power-of-two subsample while decoding and then an exact
 * scale to fit, and saves the result as a new JPEG in the cache TEMP directory.
 */
package com.jh.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jh.common.cache.FileCache;

import java.io.FileOutputStream;
import java.io.IOException;

public class CommonImageFactory {

	/**
	 * 把图片缩到不超过 w x h 的大小, 存为 JPEG (质量 80) 到缓存 TEMP 目录, 返回新文件路径.
	 * 读不出图片时返回原路径.
	 */
	public static String compressPic(int w, int h, String path, Context context) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Keeps the sample as large as it can be while the decoded size still covers w x h.
		while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		if (bmp == null) {
			return path;
		}
		// Example: 4000x3000 to 800x600 decodes at sample 4 as 1000x750, then a scale of min(0.8,
		// 0.8) gives 800x600. Images already inside the box keep their size.
		float scale = Math.min(1f, Math.min((float) w / bmp.getWidth(), (float) h / bmp.getHeight()));
		if (scale < 1f) {
			bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, (int) (bmp.getWidth() * scale)),
					Math.max(1, (int) (bmp.getHeight() * scale)), true);
		}
		// The time suffix gives each call its own output file, so earlier results are not
		// overwritten.
		String out = FileCache.getInstance(context).getLocalFileAbsoluteName(path + System.currentTimeMillis() + ".jpg",
				FileCache.FileEnum.TEMP);
		try {
			FileOutputStream fos = new FileOutputStream(out);
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();
			return out;
		} catch (IOException e) {
			e.printStackTrace();
			// On a write error the caller gets the original path, the same as when decoding fails.
			return path;
		}
	}
}
