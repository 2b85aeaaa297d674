/*
 * Stores chat messages in a local SQLite table keyed by local user, contact and a date string
 * precise to the second, through one shared instance. Writes go through a DBExecutorHelper built
 * on this open helper, and list inserts and list read resets each run as one transaction. Rows are
 * found again by formatting the message date with the same pattern, so that pattern must not
 * change between writes and lookups. Booleans are stored as integers by the two converters at the
 * end, and query turns them back.
 */
package com.jh.contact.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.model.ContactDetailTable;
import com.jh.contact.util.DateUtil;
import com.jh.persistence.db.DBExecutorHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库访问
 */
public class ContactDetailHelper extends SQLiteOpenHelper{


	/**
	 * The single shared instance, created by getInstance; it keeps the context passed on the first
	 * call.
	 */
	private static ContactDetailHelper detailHelper;
	/**
	 * Set only by query, which opens and closes it on each call.
	 */
	private SQLiteDatabase liteDatabase;
	private static final int VERSION = 1;
	/**
	 * Raising VERSION makes onUpgrade drop and recreate the table, which loses the stored
	 * messages.
	 */
	private  static  final String DatabaseName="contactdetailtable.db3";
	/**
	 * Dates are stored and matched as text in this pattern. Its fields run from year down to
	 * second, so the text sorts in time order, and two messages in the same second share one
	 * value.
	 */
	private final String DatePattern="yyyy-MM-dd HH:mm:ss";
	/**
	 * Executor used by every write; the constructor creates it, and each write method rebuilds it
	 * if it is null.
	 */
	private DBExecutorHelper helper;

	private ContactDetailHelper(Context context) {
		super(context, ContactDetailHelper.DatabaseName, null, ContactDetailHelper.VERSION);
		helper=new DBExecutorHelper(this);
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized ContactDetailHelper getInstance(Context context) {
		if(detailHelper==null)
			detailHelper=new ContactDetailHelper(context);
		return detailHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder builder=new StringBuilder();

		// The date column is text in DatePattern form, not a numeric timestamp, and the flag
		// columns hold the integers written by BooleanToInt.
		builder.append("CREATE TABLE  IF NOT EXISTS ").append(ContactDetailTable.CONTACTDETAILTABLE).append("(");
		builder.append(ContactDetailTable.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(",");
		builder.append(ContactDetailTable.USERID).append(" varchar(120)").append(",");
		builder.append(ContactDetailTable.OTHERSIDEUSERID).append(" varchar(120)").append(",");
		builder.append(ContactDetailTable.CHATDATE).append("  varchar(60)").append(",");
		builder.append(ContactDetailTable.CHATMESSAGER).append("  text").append(",");
		builder.append(ContactDetailTable.TYPE).append("  INTEGER").append(",");
		builder.append(ContactDetailTable.ISREAD).append("  INTEGER").append(",");
		builder.append(ContactDetailTable.ISREADFROMNC).append("  INTEGER").append(",");
		builder.append(ContactDetailTable.SOUNDTIME).append("  INTEGER").append(",");
		builder.append(ContactDetailTable.ISSHOW).append("  INTEGER").append(",");
		builder.append(ContactDetailTable.ISCOMMEG).append("  INTEGER").append(",");
		builder.append(ContactDetailTable.ISOURSELF).append("  INTEGER").append(")");
		db.execSQL(builder.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops the message table and rebuilds it through onCreate, so an upgrade discards all
		// stored chats.
		String sql="DROP TABLE IF EXISTS contactdetailtable";
		db.execSQL(sql);

		sql="DROP TABLE IF EXISTS contactdetailtable";
		db.execSQL(sql);

		onCreate(db);
	}



	/**
	 * 批量插入
	 * @param entities
	 * @throws Exception
	 */
	public synchronized void insert(final List<ChatMsgEntity>  entities) throws Exception
	{
		if(helper==null)
			helper=new DBExecutorHelper(this);
		helper.excute(helper.new TranctionTask() {
			@Override
			public void excuteTranction(SQLiteDatabase db) throws Exception {
				try{
					// The whole list is one transaction: if any insert throws, endTransaction runs
					// without setTransactionSuccessful and every row from this call is rolled
					// back.
					db.beginTransaction();
					for(ChatMsgEntity entity:entities)
					{
						ContentValues values=new ContentValues();
						values.put(ContactDetailTable.USERID,entity.getUserid());
						// getContactDTO() must be non-null for each entity, or the resulting
						// exception aborts the whole batch.
						values.put(ContactDetailTable.OTHERSIDEUSERID,entity.getContactDTO().getUserid());
						values.put(ContactDetailTable.CHATDATE, DateUtil.SimpleDateFormat(DatePattern, entity.getDate()));
						values.put(ContactDetailTable.CHATMESSAGER,entity.getMessage());
						values.put(ContactDetailTable.TYPE,entity.getType());
						values.put(ContactDetailTable.SOUNDTIME,entity.getSoundTime());
						values.put(ContactDetailTable.ISCOMMEG, BooleanToInt(entity.isComMeg()));
						values.put(ContactDetailTable.ISOURSELF, BooleanToInt(entity.isOurSelf()));
						values.put(ContactDetailTable.ISSHOW, BooleanToInt(entity.isShow()));
						// Both read columns start from isRead() and differ only through later
						// updates.
						values.put(ContactDetailTable.ISREADFROMNC, BooleanToInt(entity.isRead()));
						values.put(ContactDetailTable.ISREAD, BooleanToInt(entity.isRead()));
						db.insert(ContactDetailTable.CONTACTDETAILTABLE, null, values);
					}
					db.setTransactionSuccessful();
				}catch (Exception e) {
					// Rethrown unchanged, so the caller sees the failure after the finally block
					// has ended the transaction.
					throw e;
				}finally{
					db.endTransaction();
				}
			}
		});
	}

	/**
	 * 插入一条数据
	 * @param entity
	 */
	public synchronized void insert(ChatMsgEntity entity) throws Exception
	{
		try {
			if(helper==null)
				helper=new DBExecutorHelper(this);

			// A single row goes straight to the executor's insert, without an explicit transaction
			// of its own.
			ContentValues values=new ContentValues();

			values.put(ContactDetailTable.USERID,entity.getUserid());
			values.put(ContactDetailTable.OTHERSIDEUSERID,entity.getContactDTO().getUserid());
			values.put(ContactDetailTable.CHATDATE,DateUtil.SimpleDateFormat(DatePattern, entity.getDate()));
			values.put(ContactDetailTable.CHATMESSAGER,entity.getMessage());
			values.put(ContactDetailTable.ISSHOW,BooleanToInt(entity.isShow()));
			values.put(ContactDetailTable.TYPE,entity.getType());
			values.put(ContactDetailTable.SOUNDTIME,entity.getSoundTime());
			values.put(ContactDetailTable.ISCOMMEG, BooleanToInt(entity.isComMeg()));
			values.put(ContactDetailTable.ISOURSELF, BooleanToInt(entity.isOurSelf()));
			values.put(ContactDetailTable.ISREADFROMNC, BooleanToInt(entity.isRead()));
			values.put(ContactDetailTable.ISREAD, BooleanToInt(entity.isRead()));
			helper.insert(ContactDetailTable.CONTACTDETAILTABLE, null, values);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}


	/**
	 * Resets the newly-contacts read column to false for every entity in one transaction. Rows are
	 * matched by contact id and formatted date only, not by local user, so the matching rows of
	 * every local user with that contact and second are changed.
	 */
	public synchronized void updateState(final List<ChatMsgEntity> entities) throws Exception{
		if(helper==null)
			helper=new DBExecutorHelper(this);

		helper.excute(helper.new TranctionTask() {
			@Override
			public void excuteTranction(SQLiteDatabase liteDatabase)  throws Exception{

				try {
					liteDatabase.beginTransaction();
					for (ChatMsgEntity entity : entities) {
						ContentValues values=new ContentValues();
						values.put(ContactDetailTable.ISREADFROMNC, BooleanToInt(false));
						liteDatabase.update(ContactDetailTable.CONTACTDETAILTABLE, values, ContactDetailTable.OTHERSIDEUSERID+"=? "+" and "+ContactDetailTable.CHATDATE+"=?", new String[]{entity.getContactDTO().getUserid(),DateUtil.SimpleDateFormat(DatePattern, entity.getDate())});
					}
					liteDatabase.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
				finally {
					liteDatabase.endTransaction();
				}

			}
		});
	}

	/**
	 * 更新消息是否已读
	 * @param entity
	 * @throws Exception
	 */
	public synchronized void updateState(ChatMsgEntity entity) throws Exception
	{
		if(helper==null)
			helper=new DBExecutorHelper(this);
		try {
			ContentValues values=new ContentValues();
			// Unlike the list version, this writes the entity's own isReadFromNewlyContacts flag
			// instead of always false.
			values.put(ContactDetailTable.ISREADFROMNC, BooleanToInt(entity.isReadFromNewlyContacts()));
			helper.update(ContactDetailTable.CONTACTDETAILTABLE, values, ContactDetailTable.OTHERSIDEUSERID+"=? "+" and "+ContactDetailTable.CHATDATE+"=?", new String[]{entity.getContactDTO().getUserid(),DateUtil.SimpleDateFormat(DatePattern, entity.getDate())});
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally{
		}
	}

	/**
	 * Writes the entity's isComMeg flag into the matching rows.
	 */
	public synchronized void updateIsCommegState(ChatMsgEntity entity) throws Exception
	{
		if(helper==null)
			helper=new DBExecutorHelper(this);
		try {
			ContentValues values=new ContentValues();
			values.put(ContactDetailTable.ISCOMMEG, BooleanToInt(entity.isComMeg()));
			// Matches by user, contact and date, so only this chat's messages of that second are
			// updated.
			helper.update(ContactDetailTable.CONTACTDETAILTABLE, values, ContactDetailTable.USERID+"=? and "+ContactDetailTable.OTHERSIDEUSERID+"=? and "+ContactDetailTable.CHATDATE+"=?", new String[]{entity.getUserid(),entity.getContactDTO().getUserid(),DateUtil.SimpleDateFormat(DatePattern, entity.getDate())});
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally{
		}
	}

	/**
	 * Replaces the stored message text of this chat's rows of the same type and date.
	 */
	public synchronized void updateSoundPath(ChatMsgEntity entity) throws Exception{
		if(helper==null)
			helper=new DBExecutorHelper(this);
		try {
			ContentValues values=new ContentValues();
			values.put(ContactDetailTable.CHATMESSAGER, entity.getMessage());
			// Type is bound as decimal text; because the column has INTEGER affinity, SQLite
			// converts it to a number before comparing.
			helper.update(ContactDetailTable.CONTACTDETAILTABLE, values, ContactDetailTable.USERID+"=? and "+ContactDetailTable.OTHERSIDEUSERID+"=? and "+ContactDetailTable.TYPE+"=? and "+ContactDetailTable.CHATDATE+"=?", new String[]{entity.getUserid(),entity.getContactDTO().getUserid(),String.valueOf(entity.getType()),DateUtil.SimpleDateFormat(DatePattern, entity.getDate())});
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally{
		}
	}

	/**
	 * Marks matching rows as read; only ISREAD is set, and ISREADFROMNC is left as it is.
	 */
	public synchronized void updateRead(ChatMsgEntity entity) throws Exception{
		if(helper==null)
			helper=new DBExecutorHelper(this);
		try {
			ContentValues values=new ContentValues();
			values.put(ContactDetailTable.ISREAD, BooleanToInt(true));
			helper.update(ContactDetailTable.CONTACTDETAILTABLE, values, ContactDetailTable.USERID+"=? and "+ContactDetailTable.OTHERSIDEUSERID+"=? and "+ContactDetailTable.CHATDATE+"=?", new String[]{entity.getUserid(),entity.getContactDTO().getUserid(),DateUtil.SimpleDateFormat(DatePattern, entity.getDate())});
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally{
		}
	}

	/**
	 * 查询聊天信息
	 * @param userid
	 * @param othersideuserid
	 * @param pageindex
	 * @param pagesize
	 * @return
	 * @throws Exception
	 */
	public synchronized List<ChatMsgEntity> query(String userid,String othersideuserid,int pageindex,int pagesize)
			throws Exception {
		List<ChatMsgEntity> entities=new ArrayList<ChatMsgEntity>();
		// Opens the database for this call only, and the finally block closes it again whether or
		// not reading fails.
		liteDatabase= this.getWritableDatabase();
		Cursor cursor=null;
		try {
			StringBuffer sql=new StringBuffer();
			// Newest first by date text. The limit is pagesize and the offset is
			// pageindex*pagesize, so pageindex 2 with pagesize 20 skips 40 rows and returns rows
			// 41 to 60. Both numbers are written into the SQL text rather than bound.
			sql.append("select * from  ").append(ContactDetailTable.CONTACTDETAILTABLE).append(" where ").append(ContactDetailTable.USERID).append("=?").append(" and ").append(ContactDetailTable.OTHERSIDEUSERID).append("=?").append("  order by  ").append(ContactDetailTable.CHATDATE).append("  desc").append("  Limit "+pagesize+"  Offset "+(pageindex*pagesize));

			cursor=liteDatabase.rawQuery(sql.toString(), new String[]{userid, othersideuserid});
			while (cursor.moveToNext()) {
				ChatMsgEntity entity=new ChatMsgEntity();
				entity.setComMeg(IntToBoolean(cursor.getInt(cursor.getColumnIndex(ContactDetailTable.ISCOMMEG))));
				// Userid comes from the argument; the contact id column is not copied back into
				// the entity.
				entity.setUserid(userid);
				// The stored text is parsed with the same pattern used to write it.
				entity.setDate(DateUtil.SimpleDateFormatToDate(DatePattern,cursor.getString(cursor.getColumnIndex(ContactDetailTable.CHATDATE))));
				entity.setMessage(cursor.getString(cursor.getColumnIndex(ContactDetailTable.CHATMESSAGER)));
				entity.setSoundTime(cursor.getInt(cursor.getColumnIndex(ContactDetailTable.SOUNDTIME)));
				entity.setType(cursor.getInt(cursor.getColumnIndex(ContactDetailTable.TYPE)));
				// Each flag reads back as true only for the value BooleanToInt writes for true.
				entity.setReadFromNewlyContacts(IntToBoolean(cursor.getInt(cursor.getColumnIndex(ContactDetailTable.ISREADFROMNC))));
				entity.setShow(IntToBoolean(cursor.getInt(cursor.getColumnIndex(ContactDetailTable.ISSHOW))));
				entity.setRead(IntToBoolean(cursor.getInt(cursor.getColumnIndex(ContactDetailTable.ISREAD))));
				entity.setOurSelf(IntToBoolean(cursor.getInt(cursor.getColumnIndex(ContactDetailTable.ISOURSELF))));
				entities.add(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally{
			if(cursor!=null)
				cursor.close();
			liteDatabase.close();
		}
		return entities;
	}


	/**
	 * Removes every message of a local user, across all contacts.
	 */
	public synchronized void delete(String userid)  throws Exception
	{
		if(helper==null)
			helper=new DBExecutorHelper(this);
		try {
			helper.delete(ContactDetailTable.CONTACTDETAILTABLE,  ContactDetailTable.USERID+"=?", new String[]{userid});
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally{
		}
	}

	/**
	 * Removes one conversation: the rows of this local user with this contact.
	 */
	public synchronized void deleteother(String userid,String otheruserid)  throws Exception{
		if(helper==null)
			helper=new DBExecutorHelper(this);
		try {
			helper.delete(ContactDetailTable.CONTACTDETAILTABLE,ContactDetailTable.USERID+"=? and "+ContactDetailTable.OTHERSIDEUSERID+"=?", new String[]{userid,otheruserid});
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	// stored flag values: 6 means true, 1 means false
	private int BooleanToInt(boolean b)
	{
		return b?6:1;
	}

	/**
	 * Any stored value other than the one BooleanToInt writes for true reads back as false.
	 */
	private Boolean IntToBoolean(int i)
	{
		return i==6?true:false;
	}
}
