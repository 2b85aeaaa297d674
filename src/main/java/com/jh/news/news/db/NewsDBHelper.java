/*
 * Caches news items per column (partId) in one SQLite table and reads them back with pinned items
 * first, then newest first. All reads and writes go through one static DBExecutorHelper from
 * getExcutor, which wraps the lazily built singleton helper. Multi-row work is handed to its
 * excute method as TranctionTask callbacks that receive an SQLiteDatabase. Every insert path first
 * deletes any row with the same newsId and keeps only the first 200 characters of the content.
 * exit closes and drops the shared executor, and the next getExcutor call builds a fresh one
 * around the same singleton.
 */
package com.jh.news.news.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.jh.news.com.utils.NewsApplication;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.news.model.ReturnPartDTO;
import com.jh.persistence.db.DBExecutorHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsDBHelper extends SQLiteOpenHelper {
	private static NewsDBHelper mInstance;

	private static final String DB_NAME = "newslist.db";

	/**
	 * Maximum number of content characters stored. A 350-character body is saved as characters 0
	 * to 199, and a body of exactly 200 is saved whole.
	 */
	private static final int INSERTSUBSTRING = 200;

	private Context context;
	private static final String TABLE_NEWS = "newslist";

	private static DBExecutorHelper excutor;
	private static Context appContext;
	private static SQLiteDatabase newsDB;
	private static final String TAG = "sql";

	private NewsDBHelper(Context c) {
		// Schema version 6. Raising it runs onUpgrade, which throws away every cached row.
		super(c, DB_NAME, null, 6);
		context = c;
	}

	/**
	 * Caches the writable database in a static field. The first call opens it, running onCreate or
	 * onUpgrade as needed, and later calls reuse that handle.
	 */
	private SQLiteDatabase getNewsDB() {
		if (newsDB == null) {
			newsDB = getWritableDatabase();
		}
		return newsDB;
	}

	// 转义单引号，避免拼接进SQL的值破坏语句
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		try {
			// newsId has no unique constraint, so the one-row-per-id rule depends on the insert
			// methods deleting before they write. SQLite does not enforce the declared lengths
			// such as varchar(50).
			db.execSQL("CREATE TABLE  IF NOT EXISTS "
					+ TABLE_NEWS
					+ " (status int(10),newsId varchar(50),newsPhoto varchar(512),newsUrl varchar(50), "
					+ "title varchar(50),time bigint ,content varchar(500),commentCount int(10),favoriteCount int(10),praisesCount int(10),viewCount int(10),"
					+ "partId varchar(100),createDate bigint,modifyDate bigint,onTop int(10));");
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it empty, with no migration of data.
		db.execSQL("DROP TABLE " + TABLE_NEWS);
		onCreate(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	/**
	 * 删除新闻列表
	 */
	public void deleteAllNews() {
		// A null where clause removes rows of every column, not just one.
		getExcutor(context).delete(TABLE_NEWS, null, null);

	}

	/**
	 * 获取该栏目的新闻 ，按置顶，时间排序
	 */
	public List<ReturnNewsDTO> getColumnNews(ReturnPartDTO column) {
		Cursor cursor;
		List<ReturnNewsDTO> newsList = new ArrayList<ReturnNewsDTO>();
		ReturnNewsDTO news;
		DBExecutorHelper dbExecutorHelper = getExcutor(context);
		// partId is bound as an argument. The ordering puts higher onTop first and, within equal
		// onTop, larger createDate first. For example, rows (onTop 1, date 100), (0, 300) and (0,
		// 200) come back in that order. A null cursor yields an empty list.
		cursor = dbExecutorHelper.query(TABLE_NEWS, null, "partId = ? ",
				new String[] { column.getPartId() }, null, null,
				"onTop desc,createDate desc");
		if (cursor != null) {

			while (cursor.moveToNext()) {
				news = new ReturnNewsDTO();
				news.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				news.setNewsId(cursor.getString(cursor.getColumnIndex("newsId")));
				news.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				news.setNewsPhoto(cursor.getString(cursor
						.getColumnIndex("newsPhoto")));
				news.setNewsUrl(cursor.getString(cursor.getColumnIndex("newsUrl")));
				news.setFavoriteCount(cursor.getInt(cursor
						.getColumnIndex("favoriteCount")));
				news.setPraisesCount(cursor.getInt(cursor
						.getColumnIndex("praisesCount")));
				news.setViewCount(cursor.getInt(cursor.getColumnIndex("viewCount")));
				news.setCommentCount(cursor.getInt(cursor
						.getColumnIndex("commentCount")));

				news.setContent(cursor.getString(cursor.getColumnIndex("content")));
				// Dates are stored as epoch milliseconds. A NULL column reads as 0, which becomes
				// the epoch instant.
				news.setCreatedDate(new Date(cursor.getLong(cursor.getColumnIndex("createDate"))));
				news.setModifiedOn(new Date(cursor.getLong(cursor.getColumnIndex("modifyDate"))));
				news.setOnTop(cursor.getInt(cursor.getColumnIndex("onTop")));
				newsList.add(news);
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return newsList;

	}

	/**
	 * 置顶位数为0
	 */
	public void cancleNewOnTop(final String newsId, final String columId) {
		DBExecutorHelper dbExecutorHelper = getExcutor(context);
		// Both ids must be non-null and non-empty; otherwise nothing is written.
		if (columId != null && !columId.equals("") && newsId != null
				&& !newsId.equals("")) {
			dbExecutorHelper
					.excute(dbExecutorHelper.new TranctionTask() {
						public void excuteTranction(SQLiteDatabase db)
								throws Exception {
							try {
								// Both ids are escaped, so an id such as a'b becomes a''b and
								// stays inside its quoted literal. An exception here is printed
								// and not passed on to excute.
								String deleteSql = "update  " + TABLE_NEWS + " set onTop=0 "
										+ " where newsId='" + escape(newsId) + "' and partId='"
										+ escape(columId) + "'";
								db.execSQL(deleteSql);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	// 插入数据库
	public void insert(final List<ReturnNewsDTO> newList, final String partId) {
		if (newList != null) {
			DBExecutorHelper dbExecutorHelper = getExcutor(context);
			// Each item is written in turn inside one task. Its old row is removed and a new row
			// is inserted with bound values. An SQLException on one item is printed and the loop
			// moves on to the next.
			dbExecutorHelper.excute(dbExecutorHelper.new TranctionTask() {
				// A field of the anonymous task, reset for every item before use so one item's
				// text never leaks into the next.
				String abstractContent = "";
				public void excuteTranction(SQLiteDatabase db)
						throws Exception {
					for (ReturnNewsDTO news : newList) {
						abstractContent = "";
						if(!TextUtils.isEmpty(news.getContent())){
							// Null or empty content is stored as an empty string.
							if(news.getContent().length()>INSERTSUBSTRING){
								abstractContent = news.getContent().substring(0, INSERTSUBSTRING);
							}else{
								abstractContent = news.getContent();
							}
						}
						try {
							String deleteSql = "delete from  " + TABLE_NEWS + " "
									+ " where newsId='" + escape(news.getNewsId()) + "' ";
							db.execSQL(deleteSql);

							String sql = "insert into "
									+ TABLE_NEWS
									+ " (status,newsId,newsUrl,newsPhoto,title,time,content,commentCount,favoriteCount,praisesCount,viewCount,partId,createDate,modifyDate,onTop) "
									+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
							// time records when the row was written, not when the news was
							// created. getCreatedDate and getModifiedOn must be non-null;
							// otherwise the NullPointerException is not caught by the SQLException
							// handler.
							Object[] mValue = {
									news.getStatus(),
									news.getNewsId(),
									news.getNewsUrlNew(),
									news.getNewsPhoto(),
									news.getTitle(),
									System.currentTimeMillis(),
									abstractContent,
									news.getCommentCount(),
									news.getFavoriteCount(),
									news.getPraisesCount(),
									news.getViewCount(),
									partId,
									news.getCreatedDate().getTime(),
									news.getModifiedOn().getTime(),
									news.getOnTop()
									};
							db.execSQL(sql, mValue);
	
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			});

		}
	}

	/**
	 * Single-row version of the list insert, run directly rather than in a transaction. Returns
	 * true only when the row was written.
	 */
	public boolean insert(ReturnNewsDTO news, String partId) {

		if (news != null) {
			DBExecutorHelper dbExecutorHelper = getExcutor(context);
			String abstractContent = "";
			if(!TextUtils.isEmpty(news.getContent())){
				if(news.getContent().length()>INSERTSUBSTRING){
					abstractContent = news.getContent().substring(0, INSERTSUBSTRING);
				}else{
					abstractContent = news.getContent();
				}
			}
			try {
				String deleteSql = "delete from  " + TABLE_NEWS + " "
						+ " where newsId='" + escape(news.getNewsId()) + "' ";
				// The delete runs before the insert, so a repeated newsId replaces its row instead
				// of adding a second one. Any exception, including a null date, ends in the catch
				// and returns false.
				dbExecutorHelper.excuteRawsql(deleteSql);
				ContentValues values = new ContentValues();
				values.put("status", news.getStatus());
				values.put("newsId", news.getNewsId());
				values.put("newsUrl", news.getNewsUrlNew());
				values.put("newsPhoto", news.getNewsPhoto());
				values.put("title", news.getTitle());
				values.put("time", System.currentTimeMillis());
				values.put("content", abstractContent);
				values.put("commentCount", news.getCommentCount());
				values.put("favoriteCount", news.getFavoriteCount());
				values.put("praisesCount", news.getPraisesCount());
				values.put("viewCount", news.getViewCount());
				values.put("partId", partId);
				values.put("createDate", news.getCreatedDate().getTime());
				values.put("modifyDate", news.getModifiedOn().getTime());
				values.put("onTop", news.getOnTop());

				return dbExecutorHelper.insert(TABLE_NEWS, null, values) != -1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	public void updateNewsStatus(String newsId) {
		DBExecutorHelper dbExecutorHelper = getExcutor(context);
		// Sets status to 0 on every row with this newsId, whatever its column; an empty id is
		// ignored.
		if (newsId != null && !"".equals(newsId)) {
			try {
				ContentValues values = new ContentValues();
				values.put("status", 0);
				dbExecutorHelper.update(TABLE_NEWS, values, "newsId = ? ",
						new String[] { newsId });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 删除该栏目的新闻
	 */
	public void delete(String partId) {
		// Removes all rows of one column, with partId bound as an argument.
		try {
			DBExecutorHelper dbExecutorHelper = getExcutor(context);
			dbExecutorHelper.delete(TABLE_NEWS, "partId = ? ",
					new String[] { partId });
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	 public void deletePartNews(String partId){
	    	try {
				// Runs the same delete as delete(String).
				DBExecutorHelper dbExecutorHelper = getExcutor(context);
				dbExecutorHelper.delete(TABLE_NEWS, "partId = ? ",
						new String[] { partId });
			} catch (Exception e) {
				e.printStackTrace();

			}
	    }
	 
	public void delete(final List<ReturnNewsDTO> news) {
		try {
			DBExecutorHelper dbExecutorHelper = getExcutor(context);
			dbExecutorHelper
					.excute(dbExecutorHelper.new TranctionTask() {
						public void excuteTranction(SQLiteDatabase db)
								throws Exception {
							// One delete per item, matching on the escaped newsId. A null list or
							// item throws inside the task, and the surrounding catch handles only
							// SQLException.
							for (ReturnNewsDTO newDto : news) {
								db.delete("newslist", "newsId = '"
										+ escape(newDto.getNewsId()) + "'", null);
							}
						}
					});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void insertAndDelete(final List<ReturnNewsDTO> deletenewsDTOs,
			final List<ReturnNewsDTO> insertnewsDTOs, final String partId) {
		try {
			// Nothing runs, not even the deletes, when the insert list is null or empty. When it
			// does run, deletenewsDTOs must be non-null.
			if (insertnewsDTOs != null && !insertnewsDTOs.isEmpty()) {
				DBExecutorHelper dbExecutorHelper = getExcutor(context);
				dbExecutorHelper
						.excute(dbExecutorHelper.new TranctionTask() {
							public void excuteTranction(SQLiteDatabase db)
									throws Exception {
								for (ReturnNewsDTO news : deletenewsDTOs) {
									db.delete(TABLE_NEWS, "newsId = '"
											+ escape(news.getNewsId()) + "'", null);
								}

								// The inserts are not run on db. Calling insert from inside the
								// task submits a second TranctionTask to the same executor.
								NewsDBHelper.this.insert(insertnewsDTOs, partId);
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 删除单条新闻
	 */
	public void delete(ReturnNewsDTO news) {
		try {
			DBExecutorHelper dbExecutorHelper = getExcutor(context);
			dbExecutorHelper.delete(TABLE_NEWS, "newsId = ? ",
					new String[] { news.getNewsId() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Double-checked lazy creation under the class lock, bound to the application instance.
	 */
	public static NewsDBHelper getInstance() {
		if (mInstance == null) {
			synchronized (NewsDBHelper.class) {
				if (mInstance == null) {
					mInstance = new NewsDBHelper(
							NewsApplication.getInstance());
				}
			}
		}

		return mInstance;
	}

	/**
	 * After this call, getExcutor creates a new executor around the existing helper.
	 */
	public static void exit() {
		if (appContext != null) {
			appContext = null;
		}
		if (excutor != null) {
			excutor.close();
			excutor = null;
		}
	}

	public static DBExecutorHelper getExcutor(Context context) {
		// appContext is overwritten on every call. The passed context only picks the lock object,
		// because the executor always wraps getInstance().
		appContext = context.getApplicationContext();
		if (excutor != null) {
			return excutor;
		}
		// Locks on the application context and checks again, so two threads that both see null
		// still build only one executor.
		synchronized (appContext) {
			if (excutor == null) {
				excutor = new DBExecutorHelper(NewsDBHelper.getInstance());
			}
			return excutor;
		}
	}
}
