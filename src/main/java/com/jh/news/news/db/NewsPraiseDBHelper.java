/*
 * Records a per-user praised flag for news items in a local SQLite table. getAlreadyGood reads the
 * flag for a news id and user id pair, giving NONPRAISED when no row exists. setGoodState replaces
 * the pair's row by deleting it first and then inserting through a transaction task. As in the
 * comments helper, a singleton owns the database and a static DBExecutorHelper built from it runs
 * every statement, and exit closes that executor.
 */
package com.jh.news.news.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.news.com.utils.NewsApplication;
import com.jh.persistence.db.DBExecutorHelper;

public class NewsPraiseDBHelper extends SQLiteOpenHelper {

    /**
     * These are the values stored in the alreadyGood column.
     */
    public static final int PRASIED = 1;
    public static final int NONPRAISED = 0;
    private Context context;
    private static final String DB_NAME = "newspraise.db"; // 数据库名
    private static final String TABLE_NAME = "newspraise"; // table name
    private static final String TAG = "sql";

    private NewsPraiseDBHelper(Context context) {
        // With an empty onUpgrade, a database at version 1 is simply marked version 2 with no
        // schema change.
        super(context, DB_NAME, null, 2);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A failure here is only printed, so opening the database continues.
        try {
            db.execSQL("CREATE TABLE  IF NOT EXISTS "
                    + TABLE_NAME
                    + " ("
                    + "newsId varchar(50),"
                    + "alreadyGood int(1)," + "userId varchar(50));");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * Only the first matching row is read, because the loop breaks after one pass.
     */
    public int getAlreadyGood(String newsId, String userId) {
        int alreadyGood = NONPRAISED;
        DBExecutorHelper dbExecutorHelper = getExcutor(context);
        Cursor cursor = dbExecutorHelper.query(TABLE_NAME,
                null, "newsId = ? and userId = ?",
                new String[]{newsId, userId}, null, null,
                null);
        if (cursor != null && cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                alreadyGood = cursor.getInt(cursor
                        .getColumnIndex("alreadyGood"));
                break;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return alreadyGood;
    }

    /**
     * Deleting first keeps at most one row per pair for writes made here; the delete runs outside
     * the insert's transaction, and a failed delete is printed while the insert still runs.
     */
    public void setGoodState(final int state, final String newsId, final String userId) {
        try {
            delete(newsId, userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DBExecutorHelper dbExecutorHelper = getExcutor(context);

        dbExecutorHelper.excute(dbExecutorHelper.new TranctionTask() {
            @Override
            public void excuteTranction(SQLiteDatabase db) throws Exception {
                try {
                    String sql = "insert into  newspraise (newsId,alreadyGood,userId) values (?,?,?)";
                    Object[] mValue = {newsId, state, userId};
                    // The state is bound as an int; an exception is printed inside the task, so
                    // the task itself completes.
                    db.execSQL(sql, mValue);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public void delete(String newsId, String userId) {
        try {
            DBExecutorHelper dbExecutorHelper = getExcutor(context);

            dbExecutorHelper.delete(TABLE_NAME, " newsId = ? and userId = ?", new String[]{newsId, userId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static NewsPraiseDBHelper mInstance;

    public static NewsPraiseDBHelper getInstance() {
        // No lock guards this check, so creation from two threads at once can build two helpers.
        if (null == mInstance) {
            mInstance = new NewsPraiseDBHelper(NewsApplication.getInstance());
        }
        return mInstance;
    }

    private static Context appContext;
    private static DBExecutorHelper excutor;

    public static void exit() {
        if (appContext != null) {
            appContext = null;
        }
        if (excutor != null) {
            excutor.close();
            excutor = null;
        }
    }

    //这边应该判断一下全局唯一的appContext是否有变化 有变化的话要更新Excutor
    public static DBExecutorHelper getExcutor(Context context) {
        // Same executor scheme as the comments helper: appContext is reset on each call and used
        // as the lock for first creation.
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
