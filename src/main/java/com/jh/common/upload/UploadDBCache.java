/*
 * SQLite helper that keeps one row per upload, keyed by tag. startUpload either returns saved
 * progress or resets the row to a fresh start. updateUploadProcess records each finished chunk,
 * and setState marks the end as success or failure. Every method that writes is synchronized on
 * the single instance.
 */
package com.jh.common.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.jh.exception.JHException;

import java.io.File;

/**
 * 上传进度记录（upload.db）：每个任务一行，键为 GUID（没有时为文件路径），
 * 记着下一片要发往的地址和已传字节数，未成功的任务再开始时从那里续传
 */
public class UploadDBCache extends SQLiteOpenHelper {
	private static final String TABLE = "upload";
	/**
	 * Row states; only SUCCESS rows are left out of resuming, so a FAILED row can still be
	 * resumed.
	 */
	private static final int UPLOADING = 0, SUCCESS = 1, FAILED = 2;
	private static UploadDBCache instance;

	private UploadDBCache(Context context) {
		super(context, "upload.db", null, 1);
	}

	public static synchronized UploadDBCache getInstance(Context context) {
		if (instance == null) {
			instance = new UploadDBCache(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (tag TEXT PRIMARY KEY, path TEXT, url TEXT, uploaded INTEGER, state INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Saved progress: the address for the next chunk and the number of bytes already sent.
	 */
	public static class QueryResult {
		public String httpUrl;
		public long uploadedLen;
	}

	/**
	 * 开始上传：同一文件有未完成的记录时返回它的进度，否则记一行新的并返回 null
	 */
	public synchronized QueryResult startUpload(String filePath, String guid) throws JHException {
		String tag = TextUtils.isEmpty(guid) ? filePath : guid;
		SQLiteDatabase db = getWritableDatabase();
		// Matches tag and path together, so the same GUID used with another file starts over.
		Cursor c = db.query(TABLE, new String[] { "url", "uploaded" }, "tag = ? AND path = ? AND state <> ?",
				new String[] { tag, filePath, String.valueOf(SUCCESS) }, null, null, null);
		QueryResult result = null;
		// Resumes only with a saved address and fewer bytes recorded than the file now has. A
		// 1000-byte file with 600 recorded resumes at 600; with 1000 recorded, or with the file
		// gone (length 0), it starts over.
		if (c.moveToFirst() && c.getString(0) != null && c.getLong(1) < new File(filePath).length()) {
			result = new QueryResult();
			result.httpUrl = c.getString(0);
			result.uploadedLen = c.getLong(1);
		}
		c.close();
		if (result == null) {
			ContentValues values = new ContentValues();
			values.put("tag", tag);
			values.put("path", filePath);
			values.put("uploaded", 0);
			values.put("state", UPLOADING);
			// replace overwrites any row with this tag, clearing its old address and progress.
			db.replace(TABLE, null, values);
		}
		return result;
	}

	/** 记下一片已传完：续传地址和已传字节数 */
	public synchronized void updateUploadProcess(String guid, String url, long uploadedLen) {
		// An empty guid records nothing; updates match on tag only.
		if (TextUtils.isEmpty(guid)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("uploaded", uploadedLen);
		getWritableDatabase().update(TABLE, values, "tag = ?", new String[] { guid });
	}

	/**
	 * The guid and path variants run the same update on tag; they differ only in which value the
	 * caller passes in.
	 */
	public void setSuccess(String guid) {
		setState(guid, SUCCESS);
	}

	public void setSuccessByPath(String path) {
		setState(path, SUCCESS);
	}

	public void setFailed(String guid) {
		setState(guid, FAILED);
	}

	public void setFailedByPath(String path) {
		setState(path, FAILED);
	}

	private synchronized void setState(String tag, int state) {
		ContentValues values = new ContentValues();
		values.put("state", state);
		getWritableDatabase().update(TABLE, values, "tag = ?", new String[] { tag });
	}
}
