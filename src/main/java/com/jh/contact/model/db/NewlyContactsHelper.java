/*
 * Caches, per owner user, a local SQLite list of newly added contacts keyed by the pair (userid,
 * othersideuserid), holding name, avatar, read flag and a date stored as text. getInstance hands
 * out one helper per process. Each data method is synchronized, opens the writable database, does
 * its work and closes the connection before returning. Writes look the pair up first and then
 * update or insert, and that lookup is what keeps one row per pair, since the schema has no unique
 * key. Dates are written with DatePattern and parsed back with it in query, and the read flag is
 * stored inverted through BooleanToInt and IntToBoolean.
 */
package com.jh.contact.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @className: NewlyContactsHelper
 * @classDescription: 新好友列表缓存
 */
public class NewlyContactsHelper extends SQLiteOpenHelper {
    /**
     * Passed to SQLiteOpenHelper; raising it runs onUpgrade on the next open, which drops the
     * table and recreates it empty, so every cached row is lost.
     */
    private static final int VERSION = 1;
    private static final String DatabaseName = "newlycontactstable.db3";
    /**
     * Every write formats dates with this pattern and query parses with it, so a row written under
     * a different pattern makes query throw.
     */
    private final String DatePattern = "yyyy-MM-dd HH:mm:ss";
    private static NewlyContactsHelper newlyContactsHelper;
    /**
     * Connection used only by delete(String); the other methods take a fresh one from
     * getWritableDatabase.
     */
    private static SQLiteDatabase liteDatabase;

    private NewlyContactsHelper(Context context) {
        super(context, DatabaseName, null, VERSION);
    }

    /**
     * Lazily builds the single helper from the first caller's context; contexts passed on later
     * calls are ignored.
     */
    public static NewlyContactsHelper getInstance(Context context) {
        if (newlyContactsHelper == null) {
            newlyContactsHelper = new NewlyContactsHelper(context);
        }
        return newlyContactsHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no index or unique constraint on userid and othersideuserid, so the insert
        // methods must look the pair up before writing to avoid duplicate rows.
        StringBuilder sql = new StringBuilder("CREATE TABLE  IF NOT EXISTS ");
        sql.append("newlycontactstable").append("(");
        sql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(",");
        sql.append("userid").append(" varchar(120)").append(",");
        sql.append("othersideuserid").append(" varchar(120)").append(",");
        sql.append("headsculpture").append(" varchar(60)").append(",");
        sql.append("name").append(" varchar(60)").append(",");
        sql.append("isread").append("  INTEGER").append(",");
        sql.append("date").append("   varchar(60)").append(")");
        db.execSQL(sql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = "DROP TABLE IF EXISTS newlycontactstable";
        db.execSQL(sql);
        sql = "DROP TABLE IF EXISTS newlycontactstable";
        db.execSQL(sql);
        onCreate(db);
    }

    /**
     * 新增
     *
     * @param entitie
     * @throws java.lang.Exception
     */
    public synchronized void insert(ChatMsgEntity entitie) throws Exception {
        // Upserts one contact for the message's owner. A null contact DTO returns before the
        // database is opened; otherwise an existing (owner, contact) row is updated and a missing
        // one is inserted.
        ContactDTO contactDTO = entitie.getContactDTO();
        if (contactDTO == null) {
            return;
        }
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        if (sqLiteDatabase.isOpen()) {
            String sql = "select * from newlycontactstable where userid=? and othersideuserid=?";

            String[] value = new String[] { entitie.getUserid(), contactDTO.getUserid() };
            Cursor cursor = sqLiteDatabase.rawQuery(sql, value);

            // The update path rewrites only avatar, name, read flag and date; if duplicates of the
            // pair exist, all of them are changed.
            if (cursor.getCount() > 0) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("headsculpture", contactDTO.getUrl());
                contentValues.put("name", contactDTO.getName());
                contentValues.put("isread", BooleanToInt(entitie.isReadFromNewlyContacts()));
                contentValues.put("date", DateUtil.SimpleDateFormat(DatePattern, entitie.getDate()));
                int rows = sqLiteDatabase.update("newlycontactstable", contentValues,
                        " userid=? and othersideuserid=?", new String[] { entitie.getUserid(), contactDTO.getUserid() });
                // A pair that was found but then updates zero rows is reported by throwing, after
                // the cursor is closed.
                if (rows > 0) {
                }else{
                    cursor.close();
                    throw new Exception("数据更新失败");
                }
            } else {
                // No row yet, so all six data columns are written and _id comes from
                // AUTOINCREMENT.
                ContentValues contentValues = new ContentValues();
                contentValues.put("isread", BooleanToInt(entitie.isReadFromNewlyContacts()));
                contentValues.put("userid", entitie.getUserid());
                contentValues.put("othersideuserid", contactDTO.getUserid());
                contentValues.put("headsculpture", contactDTO.getUrl());
                contentValues.put("name", contactDTO.getName());
                contentValues.put("date", DateUtil.SimpleDateFormat(DatePattern, entitie.getDate()));
                sqLiteDatabase.insert("newlycontactstable", null, contentValues);
            }
            cursor.close();
        }
        sqLiteDatabase.close();
    }

    /**
     * 批量新增
     *
     * @param owner_id
     * @param newlyContactsDtos
     */
    public synchronized void insert(String owner_id, List<NewlyContactsDto> newlyContactsDtos) {
        // Runs the same lookup-then-write for each item, using the caller's owner id. A null list
        // returns at once; an empty list opens and closes the database without writing.
        if (newlyContactsDtos == null) {
            return;
        }
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        String sql = "select * from newlycontactstable where userid=? and othersideuserid=?";
        String table = "newlycontactstable";

        if (sqLiteDatabase.isOpen()) {
            for (NewlyContactsDto newlyContactsDto : newlyContactsDtos) {
                // The same argument array serves the lookup and the update's where clause, so both
                // target the identical pair.
                String[] value = new String[] { owner_id, newlyContactsDto.getOthersideuserid() };
                Cursor cursor = sqLiteDatabase.rawQuery(sql, value);

                if (cursor.getCount() > 0) {
                    sqLiteDatabase.update(table, initValue(newlyContactsDto, owner_id),
                            " userid=? and othersideuserid=?", value);
                } else {
                    sqLiteDatabase.insert(table, null,initValue(newlyContactsDto, owner_id));
                }
                cursor.close();
            }
        }
        sqLiteDatabase.close();
    }

    /**
     * Rewrites only rows that already exist for each pair; a pair with no row matches nothing and
     * is skipped, where insert(String, List) would add it.
     */
    public synchronized void update(String owner_id, List<NewlyContactsDto> newlyContactsDtos) {
        if (newlyContactsDtos == null) {
            return;
        }
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        String table = "newlycontactstable";

        if (sqLiteDatabase.isOpen()) {
            for (NewlyContactsDto newlyContactsDto : newlyContactsDtos) {
                String[] value = new String[] { owner_id, newlyContactsDto.getOthersideuserid() };
                sqLiteDatabase.update(table, initValue(newlyContactsDto, owner_id),
                        " userid=? and othersideuserid=?", value);
            }
        }
        sqLiteDatabase.close();
    }

    /**
     * 初始化值
     *
     * @param newlyContactsDto
     * @param owner_id
     * @return
     */
    private ContentValues initValue(NewlyContactsDto newlyContactsDto, String owner_id) {
        // Builds a full row including both key columns; on the update paths the keys are rewritten
        // with the values they were matched on, so they stay the same.
        ContentValues contentValues = new ContentValues();
        contentValues.put("userid", owner_id);
        contentValues.put("othersideuserid", newlyContactsDto.getOthersideuserid());
        contentValues.put("isread", BooleanToInt(newlyContactsDto.isRead()));
        contentValues.put("headsculpture", newlyContactsDto.getHeadsculpture());
        contentValues.put("name", newlyContactsDto.getName());
        contentValues.put("date", DateUtil.SimpleDateFormat(DatePattern, newlyContactsDto.getDate()));
        return contentValues;
    }

    /**
     * 查询
     *
     * @param userid
     * @return
     * @throws java.lang.Exception
     */
    public synchronized List<NewlyContactsDto> query(String userid, int pageSize) throws Exception {
        // Returns up to pageSize rows for the owner, starting at offset 0; for a pageSize of 20
        // the bound arguments give limit 0,20. With no ORDER BY, SQLite decides which rows come
        // first. A database that is not open yields an empty list.
        List<NewlyContactsDto> newlyMessageDTOList = new ArrayList<NewlyContactsDto>();
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        if (sqLiteDatabase.isOpen()) {
            String sql = "select * from newlycontactstable where userid=? limit ?,?";
            String[] value = new String[] { userid, String.valueOf(0), String.valueOf(pageSize) };

            Cursor cursor = sqLiteDatabase.rawQuery(sql, value);
            while (cursor.moveToNext()) {
                NewlyContactsDto newlyContactsDto = new NewlyContactsDto();
                // A stored date that doesn't fit DatePattern makes the parse throw, and that
                // exception ends the whole query.
                newlyContactsDto.setDate(DateUtil.SimpleDateFormatToDate(DatePattern, cursor.getString(cursor.getColumnIndex("date"))));
                newlyContactsDto.setHeadsculpture(cursor.getString(cursor.getColumnIndex("headsculpture")));
                // IntToBoolean undoes BooleanToInt, so a stored 0 reads back as true.
                newlyContactsDto.setRead(IntToBoolean(cursor.getInt(cursor.getColumnIndex("isread"))));
                newlyContactsDto.setName(cursor.getString(cursor.getColumnIndex("name")));
                newlyContactsDto.setOthersideuserid(cursor.getString(cursor.getColumnIndex("othersideuserid")));
                newlyMessageDTOList.add(newlyContactsDto);
            }
            cursor.close();
            sqLiteDatabase.close();
        }
        return newlyMessageDTOList;
    }

    /**
     * 删除
     *
     * @param userid
     * @throws Exception
     */
    public synchronized void delete(String userid) throws Exception {
        // This path caches the connection in a static field that is closed in finally, so a
        // closed one is opened again.
        if (liteDatabase == null || !liteDatabase.isOpen()) {
            liteDatabase = this.getWritableDatabase();
        }

        if (liteDatabase != null) {
            try {
                liteDatabase.beginTransaction();
                // Removes every row of this owner in one transaction. Failures are printed and
                // rethrown, and the connection is closed in finally on both paths.
                liteDatabase.delete("newlycontactstable", "userid=?", new String[] { userid });
                liteDatabase.setTransactionSuccessful();
                liteDatabase.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                liteDatabase.close();
            }
        }
    }

    /**
     * 删除
     *
     * @param owner_id
     * @param contacts_id
     */
    public synchronized void delete(String owner_id, String contacts_id) throws Exception {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        if (sqLiteDatabase.isOpen()) {
            // Removes only the single (owner, contact) pair, and only when the connection reports
            // open.
            sqLiteDatabase.delete("newlycontactstable", "userid=? and othersideuserid=?", new String[] { owner_id, contacts_id });
            sqLiteDatabase.close();
        }
    }

    /**
     * Boolean转化成int类型
     *
     * @param b
     * @return (true 0, false 1)
     */
    private int BooleanToInt(boolean b) {
        // This inverted encoding is shared with IntToBoolean; changing one without the other flips
        // every read flag already stored.
        return b ? 0: 1;
    }

    /**
     * int转化成Boolean类型
     *
     * @param i
     * @return
     */
    private Boolean IntToBoolean(int i) {
        return i == 0 ? true : false;
    }

}
