/*
 * Keeps a small SQLite table that remembers, for each web address, the local file path it was
 * saved to. One shared instance, built on the application context, serves all callers, and every
 * read and write is synchronized on it. Looking up an address returns its stored path or null,
 * inserting replaces any earlier path for the same address, and deleting removes its row.
 */
package com.jh.common.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 网址 -> 本地文件路径 的记录 (数据库 filecache.db).
 */
public class FileCacheDB extends SQLiteOpenHelper {

	private static final String TABLE = "filecache";

	private static FileCacheDB instance;

	private FileCacheDB(Context context) {
		// Database version 1; onUpgrade does nothing, so changing this number leaves the table as
		// it is.
		super(context, "filecache.db", null, 1);
	}

	public static synchronized FileCacheDB getInstance(Context context) {
		if (instance == null) {
			instance = new FileCacheDB(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// url is the primary key, so each address has at most one row.
		db.execSQL("create table " + TABLE + " (url text primary key, path text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized String getLocalpicPath(Context context, String url) {
		Cursor c = getReadableDatabase().query(TABLE, new String[] { "path" }, "url = ?", new String[] { url }, null, null, null);
		try {
			// Returns null when no row matches the address; the cursor is closed whether or not a
			// row is found.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public synchronized void deletePic(Context context, String url) {
		getWritableDatabase().delete(TABLE, "url = ?", new String[] { url });
	}

	public synchronized void insertPic(Context context, String url, String path) {
		ContentValues v = new ContentValues();
		v.put("url", url);
		v.put("path", path);
		// replace inserts, or overwrites the existing row with the same url, so saving an address
		// twice keeps only the latest path.
		getWritableDatabase().replace(TABLE, null, v);
	}
}
