/*
 * Stores the current user's posted comments in a local SQLite table and reads them back newest
 * first. A lazily created singleton owns the database, and a separate static DBExecutorHelper
 * built on that singleton runs every query, insert and delete, so each data method first obtains
 * it through getExcutor. saveComments turns each DTO into row values through orgInputData and
 * inserts the whole list inside one transaction task. getComments filters rows by the user id from
 * ContextDTO and rebuilds DTOs, parsing the stored time text back into dates. exit closes the
 * shared executor, and the next getExcutor call builds a new one.
 */
package com.jh.news.news.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.common.bean.ContextDTO;
import com.jh.common.utils.DateUtils;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.news.model.ReturnCommentDTO;
import com.jh.persistence.db.DBExecutorHelper;

import java.util.ArrayList;
import java.util.List;

public class NewsMyCommentsDBHelper extends SQLiteOpenHelper {
	private Context context;
	/**
	 * CommentTime is written and parsed with this same pattern, so the two uses must stay
	 * identical; because every field is fixed width, zero padded and year first, sorting the text
	 * in getComments matches time order.
	 */
	private static final String DataFormatPatten = "yyyy/MM/dd HH:mm:ss:SSSS";

	private static final String DB_NAME = "mycomments.db"; // 数据库名
	private static final String TABLE_NAME = "mycomments"; // table name
	private static final String TAG = "sql";

	private static final String CommentId = "CommentId";
	private static final String CommentContent = "CommentContent";
	private static final String CommentTitle = "CommentTitle";
	private static final String CommentTime = "CommentTime";
	private static final String Comment_newSId = "Comment_newSId";
	private static final String UserName = "UserName";
	private static final String UserId = "UserId";
	private static final String ReplyCount="ReplyCount";

	/**
	 * Instances come only from getInstance, which builds the helper on the application object.
	 */
	private NewsMyCommentsDBHelper(Context context) {
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// CommentId has no unique constraint, so saving the same comment twice stores two rows.
		db.execSQL("CREATE TABLE  IF NOT EXISTS "
				+ TABLE_NAME
				+ " ("
				+ CommentId + " varchar(64),"
				+ CommentTitle+" varchar(64),"
				+ CommentContent + " varchar(512)," 
				+ CommentTime + " varchar(32)," 
				+ Comment_newSId + " varchar(32),"
				+ UserName + " varchar(32)," 
				+ UserId + " varchar(32),"
				+ ReplyCount + " Integer(8))");

	}

	private static NewsMyCommentsDBHelper mInstance;

	/**
	 * The second null check inside the lock stops two threads that both saw null from each
	 * creating a helper.
	 */
	public static NewsMyCommentsDBHelper getInstance() {
		if (mInstance == null) {
			synchronized (NewsMyCommentsDBHelper.class) {
				if (mInstance == null) {
					mInstance = new NewsMyCommentsDBHelper(NewsApplication.getInstance());
				}
			}
		}
		return mInstance;
	}

	/**
	 * UserName is filled from the logged-in user rather than from the comment itself.
	 */
	private ContentValues orgInputData(ReturnCommentDTO returnCommentDTO) {
		ContentValues cValue = new ContentValues();
		cValue.put(CommentId, returnCommentDTO.getCommentId());
		cValue.put(CommentContent, returnCommentDTO.getContent());
		cValue.put(CommentTime, DateUtils.dealDate2String(returnCommentDTO.getCommentTime(), DataFormatPatten));
		cValue.put(CommentTitle, returnCommentDTO.getNewsTitle());
		cValue.put(Comment_newSId, returnCommentDTO.getNewsId());
		// Throws if getCurrentUser() or its user DTO is null, which aborts the whole batch insert in
		// saveComments.
		String localName = NewsApplication.getCurrentUser().getReturnUserDTO().getUserName();
		// An empty or missing name falls back to the comment's location plus the suffix, so a
		// location of "Beijing" gives "Beijing用户".
		if(localName==null||localName.equals("")){
			localName = returnCommentDTO.getLocation()+"用户";
		}
		cValue.put(UserName, localName);
		// UserId comes from ContextDTO, which is the same value getComments filters on, so rows
		// saved under one user are hidden from another.
		cValue.put(UserId, ContextDTO.getUserId());
		cValue.put(ReplyCount, returnCommentDTO.getReplyCount());
		return cValue;
	}

	/**
	 * A null or empty list returns without touching the database, and a non-empty list is inserted
	 * row by row inside a single TranctionTask.
	 */
	public void saveComments(final List<ReturnCommentDTO> list) {
		if (list != null && !list.isEmpty()) {
			DBExecutorHelper dbExecutorHelper = getExcutor(context);
			dbExecutorHelper.excute(dbExecutorHelper.new TranctionTask() {
				@Override
				public void excuteTranction(SQLiteDatabase db) throws Exception {
					for (ReturnCommentDTO returnCommentDTO : list) {
						db.insert(TABLE_NAME, null, orgInputData(returnCommentDTO));
					}
				}
			});
		}
	}

	public List<ReturnCommentDTO> getComments() {

		List<ReturnCommentDTO> comments = new ArrayList<ReturnCommentDTO>();
		DBExecutorHelper dbExecutorHelper = getExcutor(context);
		// Only the current user's rows are returned, ordered by the time text from newest to
		// oldest.
		Cursor cursor = dbExecutorHelper.query(TABLE_NAME, null, UserId+"  = ? ", new String[]{ContextDTO.getUserId()}, null, null, CommentTime + " DESC");

		if (cursor != null && cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				int CommentIdIndex = cursor.getColumnIndex(CommentId);
				int Comment_newSIdIndex = cursor.getColumnIndex(Comment_newSId);
				int CommentContentIndex = cursor.getColumnIndex(CommentContent);
				int CommentTimeIdIndex = cursor.getColumnIndex(CommentTime);
				int CommentTitleIndex = cursor.getColumnIndex(CommentTitle);
				int UserNameIndex = cursor.getColumnIndex(UserName);
				int UserIdIndex = cursor.getColumnIndex(UserId);
				int ReplyCountIndex = cursor.getColumnIndex(ReplyCount);
				ReturnCommentDTO returnCommentDTO = new ReturnCommentDTO();
				returnCommentDTO.setUserName(cursor.getString(UserNameIndex));
				returnCommentDTO.setUserId(cursor.getString(UserIdIndex));
				returnCommentDTO.setReplyCount(cursor.getInt(ReplyCountIndex));
				returnCommentDTO.setNewsId(cursor.getString(Comment_newSIdIndex));
				returnCommentDTO.setContent(cursor.getString(CommentContentIndex));
				// The time text is parsed back with the same pattern it was written with in
				// orgInputData.
				returnCommentDTO.setCommentTime(DateUtils.dealString2Date(cursor.getString(CommentTimeIdIndex), DataFormatPatten));
				returnCommentDTO.setNewsTitle(cursor.getString(CommentTitleIndex));
				returnCommentDTO.setCommentId(cursor.getString(CommentIdIndex));
				comments.add(returnCommentDTO);
			}
		}
		// The cursor is closed whether or not it had rows, and an empty or null cursor yields an
		// empty list rather than null.
		if (cursor != null) {
			cursor.close();
		}

		return comments;
	}

	/**
	 * Deletes every row with this comment id, whatever its UserId.
	 */
	public void deleteComment(String commentId) {
		DBExecutorHelper dbExecutorHelper = getExcutor(context);
		
		dbExecutorHelper.delete(TABLE_NAME,CommentId + " = ?", new String[] {commentId});
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private static Context appContext;
	private static DBExecutorHelper excutor;

	/**
	 * Only the executor is closed; getInstance still returns the same helper, which the next
	 * getExcutor call wraps in a fresh executor.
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

	// 这边应该判断一下全局唯一的appContext是否有变化 有变化的话要更新Excutor
	public static DBExecutorHelper getExcutor(Context context) {
		// appContext is reset on every call and then used as the lock; once the executor exists,
		// calls return it without locking.
		appContext = context.getApplicationContext();
		if (excutor != null) {
			return excutor;
		}
		synchronized (appContext) {
			if (excutor == null) {
				excutor = new DBExecutorHelper(getInstance());
			}
			return excutor;
		}
	}

}
