/*
 * Stores news messages in a local SQLite table and keeps one integer flag in shared preferences.
 * getInstance creates a single helper per process, and the static getExcutor wraps that helper in
 * a shared DBExecutorHelper. Every query, insert and delete goes through that executor. exit
 * closes the executor and clears it, so the next getExcutor call builds a new one. Rows are read
 * back as NewsMessage objects in the order the query returns them.
 */
package com.jh.news.more.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.news.news.model.NewsMessage;
import com.jh.persistence.db.DBExecutorHelper;

import java.util.ArrayList;
import java.util.List;

public class NewsMessageDBHelper extends SQLiteOpenHelper {

	private static final String TAG = "sql";

	private static final String DB_NAME = "newsmessage.db";
	private static final String TABLE_NAME = "newsmessage";
	private static NewsMessageDBHelper instance;
	private Context context;

	/**
	 * The schema version is 2, and onUpgrade is empty, so moving an existing database to this
	 * version leaves its table as it is.
	 */
	private NewsMessageDBHelper(Context context) {
		super(context, NewsMessageDBHelper.DB_NAME, null, 2);
		this.context = context;

	}

	/**
	 * Double-checked lazy creation. The context of the first caller is kept for the life of the
	 * instance, and contexts passed later are ignored.
	 */
	public static NewsMessageDBHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (NewsMessageDBHelper.class) {
				if (instance == null) {
					instance = new NewsMessageDBHelper(context);
				}
			}
		}
		return instance;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// The table has no primary key or unique constraint, so inserting the same id twice
			// stores two rows.
			db.execSQL("CREATE TABLE  IF NOT EXISTS " + TABLE_NAME + " (id varchar(50),"
					+ "content varchar(512),time bigint );");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	private static Context appContext = null;
	private static DBExecutorHelper excutor = null;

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
	 * Once the executor is built it is returned as is. The lock covers only the first creation, so
	 * two threads starting together do not each build one.
	 */
	public static DBExecutorHelper getExcutor(Context context) {
		appContext = context.getApplicationContext();
		if (excutor != null)
			return excutor;
		synchronized (appContext) {
			if (excutor == null) {
				excutor = new DBExecutorHelper(NewsMessageDBHelper.getInstance(context));
			}
		}
		return excutor;
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	public List<NewsMessage> getNewsMessage() {
		List<NewsMessage> messages = new ArrayList<NewsMessage>();
		Cursor cursor = null;
		try {
			// The null arguments select every column and every row, with no sort order.
			cursor = getExcutor(context).query(TABLE_NAME, null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				NewsMessage newsMessage = new NewsMessage();
				newsMessage.setId(cursor.getString(cursor.getColumnIndex("id")));
				newsMessage.setContent(cursor.getString(cursor.getColumnIndex("content")));
				newsMessage.setTime(cursor.getLong(cursor.getColumnIndex("time")));
				messages.add(newsMessage);
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return messages;
	}

	public boolean insert(NewsMessage newsMessage) {
		try {
			DBExecutorHelper db = getExcutor(context);
			ContentValues contentValues = new ContentValues();
			contentValues.put("id", newsMessage.getId());
			contentValues.put("content", newsMessage.getContent());
			contentValues.put("time", newsMessage.getTime());
			db.insert(TABLE_NAME, null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Removes every row whose id matches, including any duplicate rows.
	 */
	public void delete(NewsMessage newsMessage) {
		try {
			DBExecutorHelper db = getExcutor(context);
			db.delete(TABLE_NAME, "id = ? ", new String[] { newsMessage.getId() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void clear() {
		try {
			// A null where clause deletes all rows but keeps the table.
			getExcutor(context).delete(TABLE_NAME, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final String PREFERENCE = "MESSAGE_PREFERENCE";
	
	/**
	 * Returns 0 when the state key has never been written or when reading it throws. Mode 0 is
	 * private mode.
	 */
	public static int getUserPreferences(Activity activity) {
		int state = 0;
		try {
			SharedPreferences userInfo = activity
					.getSharedPreferences(PREFERENCE, 0);
			state = userInfo.getInt("state", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	public static void setUserPreferences(Context context, int state) {
		try {
			SharedPreferences pre = context.getSharedPreferences(PREFERENCE,
					0);
			SharedPreferences.Editor edit = pre.edit();
			edit.putInt("state", state);
			// commit writes before it returns, so a getUserPreferences call right after this one
			// sees the new value.
			edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
