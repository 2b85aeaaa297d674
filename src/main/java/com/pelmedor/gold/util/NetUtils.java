/*
 * Fetches an image over HTTP and decodes it into a Bitmap.
 */
package com.pelmedor.gold.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络工具
 */
public class NetUtils {

	/**
	 * 下载图片
	 */
	public static Bitmap downloadFile(String url) throws IOException {
		// decodeStream yields null when the bytes are not an image; the finally closes the stream
		// and disconnects whether decoding succeeds or fails.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		InputStream in = conn.getInputStream();
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
			conn.disconnect();
		}
	}
}
