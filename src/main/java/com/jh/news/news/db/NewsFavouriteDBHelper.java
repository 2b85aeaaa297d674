/*
 * Stores per-user favourite marks for news items, along with their title, photo, link and date, in
 * a separate SQLite table keyed by newsId and userId. setGoodState deletes the pair's row and
 * then, unless the state is NONFAVOURITE, inserts a fresh one. As long as writes go through it,
 * getAlreadyGood and getFavourites see at most one row per pair. add replays a list through
 * setGoodState inside a task run by a static DBExecutorHelper, and with more false it first
 * empties the whole table. getExcutor and exit manage that executor the same way as NewsDBHelper.
 */
package com.jh.news.news.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.common.utils.DateUtils;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.usercenter.model.User;
import com.jh.persistence.db.DBExecutorHelper;

import java.util.ArrayList;
import java.util.List;

public class NewsFavouriteDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "newsfavor.db";

	private static final String TABLE_NAME = "newsfavor";

	/**
	 * State values passed to setGoodState. NONFAVOURITE removes the row, and any other value is
	 * stored in alreadyGood.
	 */
	public static final int FAVOURITE = 1;
	public static final int NONFAVOURITE = 0;

	private static NewsFavouriteDBHelper mInstance;
	private static final String TAG = "sql";

	private static DBExecutorHelper excutor;
	private static Context appContext;
	private Context context;

	public NewsFavouriteDBHelper(Context c) {
		// Schema version 4. onUpgrade is empty, so an existing table and its rows survive a
		// version change.
		super(c, DB_NAME, null, 4);
		context = c;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// FavoriteDate is text. Written with the pattern used by add, it sorts in time order
			// because each field has a fixed width and the largest unit comes first.
			db.execSQL("CREATE TABLE  IF NOT EXISTS "
					+ TABLE_NAME
					+ " (newsId varchar(64),alreadyGood int(1),userId varchar(64),FavoriteDate varchar(64),Title varchar(64),NewsPhoto varchar(256),NewsUrl varchar(256));");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static void exit() {
		if (appContext != null) {
			appContext = null;
		}
		if (excutor != null) {
			excutor.close();
			excutor = null;
		}
	}

	/**
	 * Wraps getInstance() no matter which context is passed. The passed context only supplies the
	 * lock and appContext.
	 */
	public static DBExecutorHelper getExcutor(Context context) {
		appContext = context.getApplicationContext();
		if (excutor != null) {
			return excutor;
		}
		synchronized (appContext) {
			if (excutor == null) {
				excutor = new DBExecutorHelper(
						NewsFavouriteDBHelper.getInstance());
			}
			return excutor;
		}
	}

	public int getAlreadyGood(String newsId, String userId) {
		int result = 0;
		String
				.format("SELECT * FROM %s where newsId='" + newsId
						+ "' and userId='" + userId + "';", TABLE_NAME);
		Cursor cursor;
		try {
			DBExecutorHelper db = getExcutor(context);
			// Only the first matching row is read, and an exception also leaves the result at 0.
			cursor = db
					.query(TABLE_NAME, new String[] { "alreadyGood" },
							"newsId = ? and userId = ? ", new String[] { newsId,
									userId }, null, null, null);
			// Returns 0 when there is no row. The cursor is closed either way.
			if (cursor != null && cursor.moveToNext()) {
				result = cursor.getInt(cursor.getColumnIndex("alreadyGood"));
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void setGoodState(int state, String newsId, String userId,
			String favouriteTime, String title, String newsPhoto,
			String newsUrl) {
		try {
			DBExecutorHelper db;
			// Unfavouriting only removes the pair's row.
			if (state == NONFAVOURITE) {
				delete(newsId, userId, null);
			} else {
				// The pair is cleared first, so favouriting the same item twice replaces the row
				// instead of duplicating it.
				delete(newsId, userId, null);
				db = getExcutor(context);
                ContentValues contentValues=new ContentValues();
                contentValues.put("newsId", newsId);
                contentValues.put("alreadyGood", state);
                contentValues.put("NewsUrl", newsUrl);
                contentValues.put("NewsPhoto", newsPhoto);
                contentValues.put("userId", userId);
                contentValues.put("FavoriteDate", favouriteTime);
                contentValues.put("Title", title);
				db.insert(TABLE_NAME, null, contentValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void delete(String newsId, String userId, String[] deleteArgs) {
		try {
			DBExecutorHelper dbExecutorHelper = getExcutor(context);
			// Only newsId and userId are bound; the third parameter plays no part in the match.
			dbExecutorHelper.delete(TABLE_NAME, "newsId = ? and userId = ? ",
					new String[] { newsId, userId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clear() {
		try {
			DBExecutorHelper dbExecutorHelper = getExcutor(context);
			// Removes favourites of every user, not just the current one.
			dbExecutorHelper.delete(TABLE_NAME, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<ReturnNewsDTO> getFavourites(String userId) {
		List<ReturnNewsDTO> list = new ArrayList<ReturnNewsDTO>();
		DBExecutorHelper dbExecutorHelper = getExcutor(context);
		// Returns one user's favourites, newest FavoriteDate first. The text date is parsed back
		// with the pattern add writes it in, and only id, title, date, photo and link are filled
		// in.
		Cursor cursor = dbExecutorHelper.query(TABLE_NAME, null,
				"userId = ? ", new String[] { userId}, null, null,
				"FavoriteDate desc");
		
		if(cursor!=null&&cursor.getCount()>0){
		while (cursor.moveToNext()) {

			ReturnNewsDTO returnNewsDTO = new ReturnNewsDTO();

			returnNewsDTO.setNewsId(cursor.getString(cursor
					.getColumnIndex("newsId")));
			returnNewsDTO.setTitle(cursor.getString(cursor
					.getColumnIndex("Title")));

			returnNewsDTO.setFavoriteDate(DateUtils.dealString2Date(cursor
					.getString(cursor.getColumnIndex("FavoriteDate")),
					"yyyy.MM.dd HH:mm:ss:SSS"));
			returnNewsDTO.setNewsPhoto(cursor.getString(cursor
					.getColumnIndex("NewsPhoto")));
			returnNewsDTO.setNewsUrl(cursor.getString(cursor
					.getColumnIndex("NewsUrl")));
			list.add(returnNewsDTO);
		}}
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}

	public void add(final List<ReturnNewsDTO> news, boolean more) {
		// With more false the table is emptied for all users before the new list is saved.
		if (!more) {
			clear();
		}
		DBExecutorHelper dbExecutorHelper = getExcutor(context);
		dbExecutorHelper.excute(dbExecutorHelper.new TranctionTask(){
			@Override
			public void excuteTranction(SQLiteDatabase db)
					throws Exception {
				for (ReturnNewsDTO returnNewsDTO : news) {
					NewsApplication.getInstance();
					NewsApplication.getCurrentUser();
					// Every entry is saved under User.getUserPreferenceId(), with a null photo or
					// link stored as an empty string. Each call goes through setGoodState's own
					// delete and insert.
					NewsFavouriteDBHelper.this.setGoodState(FAVOURITE, returnNewsDTO.getNewsId(),
							User.getUserPreferenceId(), 
									DateUtils.dealDate2String(returnNewsDTO.getFavoriteDate(),
									"yyyy.MM.dd HH:mm:ss:SSS"),
							returnNewsDTO.getTitle(),
							returnNewsDTO.getNewsPhotoURL()==null?"":returnNewsDTO.getNewsPhotoURL(), 
							returnNewsDTO.getNewsUrlNew()==null?"":returnNewsDTO.getNewsUrlNew());
				}
			}
		});
	
	}

	public static NewsFavouriteDBHelper getInstance() {
		// Created on the first call with the application instance and reused afterwards.
		if (mInstance == null) {
			mInstance = new NewsFavouriteDBHelper(
					NewsApplication.getInstance());
		}
		return mInstance;
	}

}
