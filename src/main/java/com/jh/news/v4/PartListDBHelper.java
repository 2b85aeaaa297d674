/*
 * SQLite cache of the home page in three tables: parts in display order per paper, news per column
 * with a pin flag, sort date and body status, and hot items per column in order. Each item is
 * stored as Gson JSON plus the columns used to filter and sort it. Reads rebuild PartDTO objects
 * column by column. Writes replace a paper's parts or a column's hots in one transaction, while
 * news rows are replaced one by one and keep any stored status. Every public method is
 * synchronized on the singleton.
 */
package com.jh.news.v4;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.common.app.application.AppSystem;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.news.model.HotSpotNewsDTO;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页缓存 (homeparts.db): 默认报纸的栏目, 各栏目的新闻和轮播热点 (以 JSON 存); 没有网络时首页用它.
 */
public class PartListDBHelper extends SQLiteOpenHelper {
	private static PartListDBHelper instance;
	private static final String ZERO_ID = "00000000-0000-0000-0000-000000000000";

	private Context context;

	private PartListDBHelper(Context context) {
		super(context, "homeparts.db", null, 1);
		this.context = context;
	}

	/** 应用的 Context 换了 (测试里每次新建应用) 时重建 */
	public static synchronized PartListDBHelper getInstance() {
		Context context = AppSystem.getInstance().getContext();
		if (instance == null || instance.context != context) {
			instance = new PartListDBHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The tables have no keys or indexes; the delete-then-insert in the write methods is what
		// keeps one row per item.
		db.execSQL("CREATE TABLE part (paperId TEXT, partId TEXT, partName TEXT, idx INTEGER)");
		db.execSQL("CREATE TABLE news (partId TEXT, newsId TEXT, onTop INTEGER, createDate INTEGER, status INTEGER, json TEXT)");
		db.execSQL("CREATE TABLE hot (partId TEXT, idx INTEGER, json TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 没有缓存的栏目时为 null */
	public synchronized PartListDTO getPartListDTO(String paperId) {
		// String.valueOf turns a null paperId into the text "null", the same way insertPartList
		// writes it.
		Cursor c = getReadableDatabase().query("part", new String[] { "partId", "partName" },
				"paperId = ?", new String[] { String.valueOf(paperId) }, null, null, "idx");
		List<PartDTO> parts = new ArrayList<PartDTO>();
		// Rows arrive in idx order, so the list keeps the order in which they were stored.
		while (c.moveToNext()) {
			parts.add(readPart(c.getString(0), c.getString(1)));
		}
		c.close();
		if (parts.size() == 0) {
			return null;
		}
		PartListDTO dto = new PartListDTO();
		dto.setPartList(parts);
		return dto;
	}

	/** 没有这个栏目时为 null */
	public synchronized PartDTO getPartDTO(String partId) {
		// Only the first matching row's name is used; readPart loads the part's news and hots.
		Cursor c = getReadableDatabase().query("part", new String[] { "partName" }, "partId = ?",
				new String[] { partId }, null, null, null);
		PartDTO part = c.moveToFirst() ? readPart(partId, c.getString(0)) : null;
		c.close();
		return part;
	}

	private PartDTO readPart(String partId, String partName) {
		PartDTO part = new PartDTO();
		part.setPartId(partId);
		part.setPartName(partName);
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<ReturnNewsDTO> news = new ArrayList<ReturnNewsDTO>();
		// Pinned news come first, then the newest; rows stored with createDate 0 sort last within
		// their group.
		Cursor c = db.query("news", new String[] { "json", "status" }, "partId = ?",
				new String[] { partId }, null, null, "onTop desc, createDate desc");
		while (c.moveToNext()) {
			ReturnNewsDTO dto = GsonUtil.parseMessage(c.getString(0), ReturnNewsDTO.class);
			// The status column overrides the status in the JSON, since updateNewsStatusType
			// changes only the column.
			dto.setStatus(c.getInt(1));
			news.add(dto);
		}
		c.close();
		part.setDefaultNews(news);
		List<HotSpotNewsDTO> hots = new ArrayList<HotSpotNewsDTO>();
		c = db.query("hot", new String[] { "json" }, "partId = ?", new String[] { partId }, null, null, "idx");
		while (c.moveToNext()) {
			hots.add(GsonUtil.parseMessage(c.getString(0), HotSpotNewsDTO.class));
		}
		c.close();
		part.setHotSpot(hots);
		return part;
	}

	/** 换成新的栏目列表 (默认报纸) */
	public synchronized void insertPartList(PartListDTO dto) {
		// Always writes under the current default paper, not under any paper id carried in dto.
		String paperId = String.valueOf(NewsApplication.getDefaultNewsId());
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// Old parts of this paper are removed first, so the stored order is exactly the new
			// list; news and hots of dropped parts remain.
			db.delete("part", "paperId = ?", new String[] { paperId });
			int i = 0;
			for (PartDTO part : dto.getPartList()) {
				ContentValues v = new ContentValues();
				v.put("paperId", paperId);
				v.put("partId", part.getPartId());
				v.put("partName", part.getPartName());
				v.put("idx", i++);
				db.insert("part", null, v);
			}
			// Without this, the endTransaction in finally rolls everything back, including the
			// delete.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 换成新的轮播热点; 广告项 (NewsId 全零) 不存 */
	public synchronized void insertHotNewsIntoPart(List<HotSpotNewsDTO> hots, String partId) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// All hots of the column are replaced, so an empty list clears them.
			db.delete("hot", "partId = ?", new String[] { partId });
			int i = 0;
			for (HotSpotNewsDTO hot : hots) {
				if (ZERO_ID.equalsIgnoreCase(hot.getNewsId())) {
					continue;
				}
				ContentValues v = new ContentValues();
				v.put("partId", partId);
				// idx advances only for stored items, so the order numbers run 0, 1, 2 with no
				// gaps.
				v.put("idx", i++);
				v.put("json", GsonUtil.format(hot));
				db.insert("hot", null, v);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 存入 (或更新) 栏目的新闻, 已存过的保留它的正文状态 */
	public synchronized void insertNewsIntoPart(List<ReturnNewsDTO> news, String partId) {
		if (news == null) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (ReturnNewsDTO dto : news) {
				int status = dto.getStatus();
				Cursor c = db.query("news", new String[] { "status" }, "newsId = ? and partId = ?",
						new String[] { dto.getNewsId(), partId }, null, null, null);
				// A stored row's status wins over the incoming one. Example: a news item marked 4
				// keeps 4 when a later page repeats it with status 0.
				if (c.moveToFirst()) {
					status = c.getInt(0);
				}
				c.close();
				// Deleting and then inserting replaces the row for this (newsId, partId) pair,
				// since the table has no key.
				db.delete("news", "newsId = ? and partId = ?", new String[] { dto.getNewsId(), partId });
				ContentValues v = new ContentValues();
				v.put("partId", partId);
				v.put("newsId", dto.getNewsId());
				v.put("onTop", dto.getOnTop());
				// A missing date is stored as 0, so that row sorts last.
				v.put("createDate", dto.getCreatedDate() == null ? 0 : dto.getCreatedDate().getTime());
				v.put("status", status);
				v.put("json", GsonUtil.format(dto));
				db.insert("news", null, v);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 正文已取到 (状态 4) */
	public synchronized void updateNewsStatusType(String newsId) {
		ContentValues v = new ContentValues();
		v.put("status", 4);
		// Updates this news id's row in every column, since the filter omits partId.
		getWritableDatabase().update("news", v, "newsId = ?", new String[] { newsId });
	}
}
