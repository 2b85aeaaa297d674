/*
 * ORMLite open helper for the jhcs.db database, which holds the five behaviour tables: location,
 * operation, session, app info and equipment info. A lazily created shared instance hands out DAOs
 * by entity class. Any schema version change drops every table and recreates it, so upgrading
 * discards rows that were not yet uploaded.
 */
package com.jh.common.collect;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class CollectDataOrmUtil extends OrmLiteSqliteOpenHelper {
	public SQLiteDatabase temp_db;
	private static CollectDataOrmUtil instance = null;
	private static final int DATABASE_VERSION = 4;
	private static final String DATABASE_NAME = "jhcs.db";
	protected Dao dao = null;
	public CollectDataOrmUtil(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static CollectDataOrmUtil getInstance(Context context) {
		if (instance == null) {
			instance = new CollectDataOrmUtil(context);
		}
		return instance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// All table creation shares one try block, so a failure on one table leaves the later ones
		// uncreated; the error is only printed.
		temp_db = db;
		//创建表
		try {
			TableUtils.createTable(connectionSource, BehaviourLocationDTO.class);
			TableUtils.createTable(connectionSource, BehaviourOperateDTO.class);
			TableUtils.createTable(connectionSource, BehaviourSessionDTO.class);
			TableUtils.createTable(connectionSource, BehaviourAppInfoDTO.class);
			TableUtils.createTable(connectionSource, BehaviourEquipmentInfoDTO.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		//删除表
		try {
			// Each drop has its own try block and passes true to ignore errors. A missing table
			// therefore does not stop the others from being dropped before onCreate rebuilds them.
			TableUtils.dropTable(connectionSource, BehaviourLocationDTO.class, true);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			TableUtils.dropTable(connectionSource, BehaviourOperateDTO.class, true);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			TableUtils.dropTable(connectionSource, BehaviourSessionDTO.class, true);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			TableUtils.dropTable(connectionSource, BehaviourAppInfoDTO.class, true);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			TableUtils.dropTable(connectionSource, BehaviourEquipmentInfoDTO.class, true);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		onCreate(db, connectionSource);
	}
	
	@Override
	public void close() {
		super.close();
	}
	
	/**
	 * The DAO is cached in the shared dao field. If getDao throws, the error is printed and
	 * whatever that field held before, possibly null, is returned.
	 */
	public Dao getDao4class(Class clazz){
		try {
			dao = getDao(clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dao;
	}
}
