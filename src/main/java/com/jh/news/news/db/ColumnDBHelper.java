/*
 * Keeps each paper's parts (sections) in a SQLite table named column, together with their default
 * news, which are stored through NewsDBHelper. Writes run as transaction tasks on a shared static
 * DBExecutorHelper, and reads query the table through it. getExcutor builds that executor lazily
 * around the object returned by the no-argument getInstance, and exit closes it so that the next
 * call builds a new one. Reading parts back with getColumnInfo also loads each part's cached news
 * from NewsDBHelper.
 */
package com.jh.news.news.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.news.com.utils.NewsApplication;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.news.model.ReturnPaperDTO;
import com.jh.news.news.model.ReturnPartDTO;
import com.jh.news.news.model.ReturnPartListDTO;
import com.jh.persistence.db.DBExecutorHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ColumnDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "sql";
    private static final String DB_NAME = "column.db";
    private static final String TABLE_COLUMNS = "column";
    private static final String DIAN = "'";
    private static final String NEWSID1 = "newsId1";
    private static final String NEWSID2 = "newsId2";

    /**
     * Cached by getInstance(Context); the no-argument getInstance caches into mInstance instead,
     * so the two fields can hold different objects.
     */
    private static ColumnDBHelper instance;
    /**
     * Overwritten with the application context on every getExcutor call and cleared by exit.
     */
    private static Context appContext;
    /**
     * Shared by every object of this class and always wraps the database of the mInstance
     * singleton.
     */
    private static DBExecutorHelper excutor;
    private ExecutorService mThreadPool;
    /**
     * Fetched lazily the first time part news are read or written.
     */
    private NewsDBHelper newsDBHelper;

    private ColumnDBHelper(Context context) {
        // Schema version 2; onUpgrade does nothing, so a database created at an older version
        // keeps its tables as they are.
        super(context, DB_NAME, null, 2);
        this.context = context;
    }

    public ColumnDBHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ColumnDBHelper.class) {
                instance = new ColumnDBHelper(context);
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建表的语句, 构建列(column)
        //栏目列表，栏目ID， 栏目名称，时间 ,报纸ID
        try {
            // The table has no key, so writers delete old rows before inserting to avoid duplicate
            // parts; time holds the insert time in milliseconds.
            db.execSQL("CREATE TABLE  IF NOT EXISTS column (partId varchar(100),partName varchar(100),logo varchar(512),time bigint ,paperId varchar(100));");
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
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
     * After this, getExcutor creates a new executor on its next call.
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

    /**
     * The executor is built at most once, under a lock on the application context, and it ignores
     * which context was passed.
     */
    public static DBExecutorHelper getExcutor(Context context) {
        appContext = context.getApplicationContext();
        DBExecutorHelper helper;
        if (excutor != null) {
            helper = excutor;
        } else {
            synchronized (appContext) {
                if (excutor == null) {
                    excutor = new DBExecutorHelper(ColumnDBHelper
                            .getInstance());
                }
                helper = excutor;
            }
        }
        return helper;
    }

    /**
     * Any row with the paper id counts; a null cursor gives false.
     */
    public boolean hasColumns(String paperId) {
        DBExecutorHelper db = getExcutor(context);
        boolean hasFlag = false;

        Cursor cursor = db.query(TABLE_COLUMNS,
                new String[]{"partId"}, "paperId = ? ",
                new String[]{paperId}, null, null, null);
        if (null != cursor) {

            if (cursor.getCount() > 0) {
                hasFlag = true;
            } else {
                hasFlag = false;
            }
            cursor.close();
        }
        return hasFlag;
    }

    /**
     * Rebuilds each part from partId, logo and partName, and attaches its stored news only when
     * there are some; time and paperId are not copied.
     */
    public List<ReturnPartDTO> getColumnInfo(String paperId) {
        List<ReturnPartDTO> columns = new ArrayList<ReturnPartDTO>();
        ReturnPartDTO column;
        DBExecutorHelper db = getExcutor(context);
        Cursor cursor = db.query(TABLE_COLUMNS,
                null, "paperId = ? ",
                new String[]{paperId}, null, null, null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                column = new ReturnPartDTO();
                column.setPartId(cursor.getString(cursor
                        .getColumnIndex("partId")));
                column.setLogo(cursor.getString(cursor
                        .getColumnIndex("logo")));
                column.setPartName(cursor.getString(cursor
                        .getColumnIndex("partName")));
                if (newsDBHelper == null) {
                    newsDBHelper = NewsDBHelper.getInstance();
                }
                // getColumnNews must return a list, because its size is read without a null check.
                List<ReturnNewsDTO> newslist = newsDBHelper
                        .getColumnNews(column);
                if (newslist.size() != 0) {
                    column.setDefaultNews(newslist);
                }

                columns.add(column);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return columns;
    }

    /**
     * Replaces a paper's parts: it deletes the paper's rows first, then, when the part list is not
     * empty, writes each part and its news in one transaction; getReturnPartListDTO must not be
     * null.
     */
    public void insert(final ReturnPaperDTO paper) {
        delete(TABLE_COLUMNS, paper.getPaperId());

        final List<ReturnPartDTO> list = paper.getReturnPartListDTO().getPartList();
        // With an empty or null list the old rows are still deleted, leaving the paper with no
        // parts.
        if (null == list || list.isEmpty()) {
            return;
        }
        DBExecutorHelper dbExecutorHelper = getExcutor(context);
        dbExecutorHelper.excute(dbExecutorHelper.new TranctionTask() {

            @Override
            public void excuteTranction(SQLiteDatabase db) throws Exception {
                for (ReturnPartDTO column : list) {
                    try {

                        if (newsDBHelper == null) {
                            newsDBHelper = NewsDBHelper.getInstance();
                        }
                        if (null != column.getPartId()) {
                            // Clears the part's stored news so that the default news below replace
                            // them instead of adding to them.
                            newsDBHelper.deletePartNews(column.getPartId());
                        }

                        if (null != column.getDefaultNews() && !column.getDefaultNews().isEmpty()) {
                            for (ReturnNewsDTO newsDTO : column.getDefaultNews()) {
                                newsDBHelper.insert(newsDTO, column.getPartId());
                            }
                        }

                        String sql = "insert into column(partId,partName,logo,time ,paperId) values (?,?,?,?,?) ";
                        Object[] mValue = new Object[]{
                                column.getPartId(),
                                column.getPartName(),
                                column.getLogo(),
                                System.currentTimeMillis(), paper.getPaperId()};
                        db.execSQL(sql, mValue);
                    } catch (Exception e) {
                        // A part that fails is skipped and the loop goes on, so the other parts
                        // are still written in the same transaction.
                        continue;
                    }
                }

            }
        });

    }

    /**
     * Removes only the part's row in this table; its news in NewsDBHelper are left.
     */
    public void delete(ReturnPartDTO partDTO) {
        DBExecutorHelper dbExecutorHelper = getExcutor(context);
        dbExecutorHelper.delete(TABLE_COLUMNS, "partId = ? ",
                new String[]{partDTO.getPartId()});

    }

    /**
     * Replaces the rows of every paper, not just paperId, with the given parts, all in one
     * transaction.
     */
    public void insertReturnNews(final ReturnPartListDTO returnPartListDTO, final String paperId) {

        DBExecutorHelper dbExecutorHelper = getExcutor(context);
        dbExecutorHelper.excute(dbExecutorHelper.new TranctionTask() {

            @Override
            public void excuteTranction(SQLiteDatabase db) throws Exception {
                //每次插入前清空原表栏目数据
                db.delete(TABLE_COLUMNS, null, null);
                String sql = "insert into column(partId,partName,logo,time ,paperId) values (?,?,?,?,?) ";
                // With a null list or null parts the table is only emptied.
                if (null != returnPartListDTO && null != returnPartListDTO.getPartList()) {
                    for (ReturnPartDTO partDTO : returnPartListDTO.getPartList()) {
                        if (null != partDTO.getDefaultNews() && !partDTO.getDefaultNews().isEmpty()) {
                            for (ReturnNewsDTO newsDTO : partDTO.getDefaultNews()) {
                                NewsDBHelper.getInstance().insert(newsDTO, partDTO.getPartId());
                            }
                            NewsDBHelper.getInstance().insert(partDTO.getDefaultNews(), partDTO.getPartId());
                        }
                        Object[] mValue = new Object[]{
                                partDTO.getPartId(),
                                partDTO.getPartName(),
                                partDTO.getLogo(),
                                System.currentTimeMillis(), paperId};
                        db.execSQL(sql, mValue);
                    }
                }
            }
        });
    }

    /**
     * Set by the constructor and passed to getExcutor, which keeps only its application context.
     */
    private Context context;

    /**
     * Adds one part row and replaces that part's stored news; rows already stored for the same
     * part are not removed.
     */
    public void insert(final ReturnPartDTO column, final String paperId) {

        DBExecutorHelper dbExecutorHelper = getExcutor(context);
        dbExecutorHelper.excute(dbExecutorHelper.new TranctionTask() {

            @Override
            public void excuteTranction(SQLiteDatabase db) throws Exception {
                if (newsDBHelper == null) {
                    newsDBHelper = NewsDBHelper.getInstance();
                }
                if (null != column.getPartId()) {
                    newsDBHelper.deletePartNews(column.getPartId());
                }

                if (null != column.getDefaultNews() && !column.getDefaultNews().isEmpty()) {
                    for (ReturnNewsDTO newsDTO : column.getDefaultNews()) {
                        newsDBHelper.insert(newsDTO, column.getPartId());
                    }
                }

                String sql = "insert into column(partId,partName,logo,time ,paperId) values (?,?,?,?,?) ";
                Object[] mValue = new Object[]{
                        column.getPartId(),
                        column.getPartName(),
                        column.getLogo(),
                        System.currentTimeMillis(), paperId};
                db.execSQL(sql, mValue);


            }
        });

    }

    /**
     * 删除对应id的列(column)
     */
    public void delete(String tableName, String paperId) {
        DBExecutorHelper db = getExcutor(context);
        // The given table must have a paperId column; every row of that paper is removed.
        db.delete(tableName, "paperId = ? ", new String[]{paperId});

    }

    private static ColumnDBHelper mInstance;

    /**
     * Builds the singleton from the application object; this is the instance that the shared
     * executor wraps.
     */
    public static ColumnDBHelper getInstance() {
        if (mInstance == null) {
            mInstance = new ColumnDBHelper(NewsApplication.getInstance());
        }
        return mInstance;
    }

    /**
     * Creates a new single-thread executor when none exists or the old one has been shut down, so
     * tasks run one at a time in order.
     */
    public ExecutorService getmThreadPool() {
        if (mThreadPool == null) {
            mThreadPool = Executors.newSingleThreadExecutor();
        } else {
            if (mThreadPool.isShutdown() || mThreadPool.isTerminated()) {
                mThreadPool = Executors.newSingleThreadExecutor();
            }
        }
        return mThreadPool;
    }

    /**
     * shutdownNow drops queued tasks and interrupts the running one; the next getmThreadPool call
     * sees the shutdown and creates a new executor.
     */
    public void shutdown() {
        if (mThreadPool != null) {
            mThreadPool.shutdownNow();
        }
    }

}
