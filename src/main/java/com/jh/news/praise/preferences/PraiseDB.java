/*
 * Singleton that reads and writes the per-user praise state of a news item. Rows are keyed on the
 * news id plus a combined appId_userId string.
 */
package com.jh.news.praise.preferences;

import android.content.Context;
import android.database.Cursor;

import com.jh.news.news.db.NewsPraiseDBHelper;

/**
 * 本地赞状态，存在 NewsPraiseDBHelper 的 newspraise 表里（userId 列存 appId_userId）。
 * getSaveStatus：1 已赞，0 未赞，-1 本地没有记录（需问服务器）
 */
public class PraiseDB {
	private static PraiseDB instance;
	private Context context;

	private PraiseDB(Context context) {
		// Keeps the application context, so the long-lived singleton does not hold on to the
		// caller's Activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized PraiseDB getInstance(Context context) {
		// Later calls ignore their context argument; the first caller's application context is
		// kept.
		if (instance == null) {
			instance = new PraiseDB(context);
		}
		return instance;
	}

	public int getSaveStatus(String appId, String userId, String newsId) {
		int status = -1;
		// Only the first matching row is read; with no row or a null cursor the status stays -1.
		Cursor cursor = NewsPraiseDBHelper.getExcutor(context).query("newspraise", new String[] { "alreadyGood" },
				"newsId = ? and userId = ?", new String[] { newsId, appId + "_" + userId }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				status = cursor.getInt(0);
			}
			cursor.close();
		}
		return status;
	}

	/**
	 * Writes use the same appId_userId key as getSaveStatus, so a later read finds this row.
	 */
	public void addPraise(String appId, String userId, String newsId) {
		NewsPraiseDBHelper.getInstance().setGoodState(NewsPraiseDBHelper.PRASIED, newsId, appId + "_" + userId);
	}

	public void removePraise(String appId, String userId, String newsId) {
		NewsPraiseDBHelper.getInstance().setGoodState(NewsPraiseDBHelper.NONPRAISED, newsId, appId + "_" + userId);
	}
}
