/*
 * Routes CRUD calls, raw SQL and transactional tasks to one SQLiteOpenHelper's database. query is
 * the only method that is not synchronized, so a read can overlap a locked write.
 */
package com.jh.persistence.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 包装一个 SQLiteOpenHelper: 增删改查, 以及在一个事务里执行 TranctionTask.
 * 写操作串行 (同一个对象加锁).
 */
public class DBExecutorHelper {

	private final SQLiteOpenHelper helper;

	public DBExecutorHelper(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	/**
	 * 在事务里执行的一段数据库操作; 抛出异常时事务回滚.
	 */
	public abstract class TranctionTask {
		public abstract void excuteTranction(SQLiteDatabase db) throws Exception;
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		// Opens or reuses the readable database on each call; the caller must close the returned
		// Cursor.
		return helper.getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public synchronized long insert(String table, String nullColumnHack, ContentValues values) {
		return helper.getWritableDatabase().insert(table, nullColumnHack, values);
	}

	public synchronized int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return helper.getWritableDatabase().update(table, values, whereClause, whereArgs);
	}

	public synchronized int delete(String table, String whereClause, String[] whereArgs) {
		return helper.getWritableDatabase().delete(table, whereClause, whereArgs);
	}

	public synchronized void excuteRawsql(String sql) {
		helper.getWritableDatabase().execSQL(sql);
	}

	/**
	 * 成功返回 true; 任务抛出异常时回滚并返回 false.
	 */
	public synchronized boolean excute(TranctionTask task) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			task.excuteTranction(db);
			// Marked successful only after the task returns; an exception skips this line, so
			// endTransaction rolls back.
			db.setTransactionSuccessful();
			// finally still runs after this return, so endTransaction commits here.
			return true;
		} catch (Exception e) {
			// The failure is only printed; callers learn of it through the false return.
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
	}

	public synchronized void close() {
		// Closes the helper's open database; a later call to getReadableDatabase or
		// getWritableDatabase opens it again.
		helper.close();
	}
}
