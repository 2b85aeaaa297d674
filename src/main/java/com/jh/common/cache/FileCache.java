/*
 * Maps web addresses and names to files under a local cache root, in one subfolder per FileEnum
 * type. The root is the app's external files directory, or its internal files directory when
 * external storage is unavailable. File names for addresses are the Md5Util digest of the whole
 * address plus a short extension taken from its last path segment, so the same address always maps
 * to the same file.
 */
package com.jh.common.cache;

import android.content.Context;

import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.Md5Util;

import java.io.File;

/**
 * 本地缓存目录: 应用的外部文件目录 (不可用时为内部文件目录) 下的 image/, temp/, file/.
 * 网址映射为其 MD5 加原扩展名.
 */
public class FileCache {

	public enum FileEnum {
		IMAGE, TEMP, FILE
	}

	private static FileCache instance;

	private final File root;

	/**
	 * Uses the AppSystem context; unlike getInstance, this builds a new object each time rather
	 * than returning the shared one.
	 */
	public FileCache() {
		this(AppSystem.getInstance().getContext());
	}

	private FileCache(Context context) {
		File dir = context.getExternalFilesDir(null);
		root = dir != null ? dir : context.getFilesDir();
	}

	public static synchronized FileCache getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so the shared instance never holds on to an
			// Activity.
			instance = new FileCache(context.getApplicationContext());
		}
		return instance;
	}

	public String getLocalFileAbsoluteName(String url, FileEnum type) {
		return new File(dir(type), nameOf(url)).getAbsolutePath();
	}

	/**
	 * 缓存文件; name 含 '/' (网址) 时用它的 MD5 作文件名, 否则直接用 name.
	 */
	public File getFile(String name) {
		return new File(dir(FileEnum.FILE), name.indexOf('/') >= 0 ? nameOf(name) : name);
	}

	/**
	 * Folder name is the lower-cased enum name, e.g. IMAGE gives image/; mkdirs runs on every
	 * call, so a deleted folder is recreated.
	 */
	private File dir(FileEnum type) {
		File d = new File(root, type.name().toLowerCase());
		d.mkdirs();
		return d;
	}

	private static String nameOf(String url) {
		String ext = "";
		String last = url.substring(url.lastIndexOf('/') + 1);
		int q = last.indexOf('?');
		if (q >= 0) {
			last = last.substring(0, q);
		}
		int dot = last.lastIndexOf('.');
		// Extension is kept only if the dot plus its text is at most five characters: ".jpg" (4)
		// and ".jpeg" (5) pass, ".webpxx" is dropped, and a segment with no dot gets none.
		if (dot >= 0 && last.length() - dot <= 5) {
			ext = last.substring(dot);
		}
		// The digest covers the full address including its query, so the same path with different
		// queries gives different files.
		return Md5Util.getMD5Str(url) + ext;
	}
}
