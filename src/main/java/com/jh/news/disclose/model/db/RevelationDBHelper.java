/*
 * Keeps a per-user SQLite table of revelations that have not yet reached the server, reached
 * through one lazily created instance bound to the application context. Callers insert a row when
 * sending starts, change its state by id, read one user's rows newest first, and delete rows by id
 * or by user. stopAndUpdate turns every SENDING row, for all users, into STOPPED.
 */
package com.jh.news.disclose.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.common.app.application.AppSystem;
import com.jh.news.disclose.model.RevelationDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地记着还没发到服务器的爆料（revelation.db）：发送中、已停止、发送失败；发成功即删去
 */
public class RevelationDBHelper extends SQLiteOpenHelper {
	/**
	 * Codes written to the state column; they are plain ints and nothing here rejects other
	 * values.
	 */
	public static final int SENDING = 1, STOPPED = 2, FAILED = 3;
	private static final String TABLE = "revelation";
	private static RevelationDBHelper instance;

	private RevelationDBHelper() {
		super(AppSystem.getInstance().getContext(), "revelation.db", null, 1);
	}

	/**
	 * synchronized so that two first callers cannot each build a separate helper.
	 */
	public static synchronized RevelationDBHelper getInstance() {
		if (instance == null) {
			instance = new RevelationDBHelper();
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is the primary key, so inserting a row with an id already stored fails, and
		// SQLiteDatabase.insert returns -1 instead of replacing the row.
		db.execSQL("CREATE TABLE " + TABLE
				+ " (id TEXT PRIMARY KEY, userId TEXT, content TEXT, picPath TEXT, subTime TEXT, state INTEGER)");
	}

	/**
	 * The schema is at version 1 and this method does nothing, so raising the version would leave
	 * the table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The userId argument, not a field of the dto, decides which user's list the row appears in.
	 */
	public void insert(RevelationDTO dto, String userId) {
		ContentValues values = new ContentValues();
		values.put("id", dto.getId());
		values.put("userId", userId);
		values.put("content", dto.getContent());
		values.put("picPath", dto.getPicturePath());
		values.put("subTime", dto.getSubTime());
		values.put("state", dto.getState());
		getWritableDatabase().insert(TABLE, null, values);
	}

	/** 该用户未发出的爆料，新的在前 */
	public List<RevelationDTO> getRevelations(String userId) {
		List<RevelationDTO> list = new ArrayList<RevelationDTO>();
		// subTime is compared as text, so newest-first holds only while every time is written in
		// one fixed-width format.
		Cursor c = getReadableDatabase().query(TABLE, new String[] { "id", "content", "picPath", "subTime", "state" },
				"userId = ?", new String[] { userId }, null, null, "subTime DESC");
		while (c.moveToNext()) {
			RevelationDTO dto = new RevelationDTO();
			dto.setId(c.getString(0));
			dto.setContent(c.getString(1));
			dto.setPicturePath(c.getString(2));
			dto.setSubTime(c.getString(3));
			dto.setState(c.getInt(4));
			list.add(dto);
		}
		c.close();
		return list;
	}

	public void setState(String id, int state) {
		ContentValues values = new ContentValues();
		values.put("state", state);
		getWritableDatabase().update(TABLE, values, "id = ?", new String[] { id });
	}

	public void delete(String id) {
		getWritableDatabase().delete(TABLE, "id = ?", new String[] { id });
	}

	public void deleteAll(String userId) {
		getWritableDatabase().delete(TABLE, "userId = ?", new String[] { userId });
	}

	/** 上传被取消（如退出登录）时：发送中的都记为已停止 */
	public void stopAndUpdate() {
		ContentValues values = new ContentValues();
		values.put("state", STOPPED);
		getWritableDatabase().update(TABLE, values, "state = ?", new String[] { String.valueOf(SENDING) });
	}
}
