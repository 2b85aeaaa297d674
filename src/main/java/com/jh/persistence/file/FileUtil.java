/*
 * Copies files and reads whole files as text, using 8 KB buffers. copyFile reports its outcome as
 * an int instead of throwing, while file2String lets IOException through.
 */
package com.jh.persistence.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/**
	 * 复制文件: 1 已复制, 0 失败, 2 目标已存在且与源同样大小 (已保存过, 不再复制).
	 */
	public static int copyFile(String src, String dst) {
		File from = new File(src);
		File to = new File(dst);
		if (!from.isFile()) {
			return 0;
		}
		// Only sizes are compared: a 100-byte target is kept for any 100-byte source, and neither
		// file is read.
		if (to.isFile() && to.length() == from.length()) {
			return 2;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			if (to.getParentFile() != null) {
				// Creates missing parent folders so that FileOutputStream can create the target.
				to.getParentFile().mkdirs();
			}
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) > 0) {
				out.write(b, 0, n);
			}
			return 1;
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		} finally {
			// Closes both streams on every path and ignores close errors.
			close(in);
			close(out);
		}
	}

	/**
	 * 以 UTF-8 读出整个文件.
	 */
	public static String file2String(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			// Bytes are collected first and decoded once, so a multi-byte character split across
			// two reads stays intact.
			return buf.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
