/*
 * Gzips a byte array in memory and returns the compressed bytes.
 */
package com.jh.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

	public static byte[] compress(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(out);
		gz.write(data);
		// close writes the gzip trailer, so it must come before toByteArray.
		gz.close();
		return out.toByteArray();
	}
}
