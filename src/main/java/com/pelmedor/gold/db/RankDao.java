/*
 * Caches income rank rows in the ORMLite database gold.db, in one table of UserIncomeDTO. To keep
 * only the newest page, call cleardb before add4Batch, since add4Batch only inserts. SQL errors
 * are rethrown as JHException, which these methods do not declare, so it is unchecked.
 */
package com.pelmedor.gold.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jh.exception.JHException;
import com.pelmedor.gold.dto.UserIncomeDTO;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 收益排行的缓存（只存最新的第一页）
 */
public class RankDao {
	private static final String DATABASE_NAME = "gold.db";
	private static final int DATABASE_VERSION = 1;
	private Helper helper;

	public RankDao(Context context) {
		// Uses the application context, so the helper does not keep an activity alive.
		helper = new Helper(context.getApplicationContext());
	}

	public void cleardb() {
		try {
			TableUtils.clearTable(helper.getConnectionSource(), UserIncomeDTO.class);
		} catch (SQLException e) {
			throw new JHException(e);
		}
	}

	public void add4Batch(final List<UserIncomeDTO> incomes) {
		try {
			final Dao<UserIncomeDTO, Void> dao = helper.getDao(UserIncomeDTO.class);
			// Runs all inserts as one ORMLite batch; any failure inside it surfaces through the
			// catch below.
			dao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					for (UserIncomeDTO income : incomes) {
						dao.create(income);
					}
					return null;
				}
			});
		} catch (Exception e) {
			throw new JHException(e);
		}
	}

	public List<UserIncomeDTO> getListInfo() {
		try {
			Dao<UserIncomeDTO, Void> dao = helper.getDao(UserIncomeDTO.class);
			// Sorted ascending by the Rank column, so rank 1 comes first.
			return dao.queryBuilder().orderBy("Rank", true).query();
		} catch (SQLException e) {
			throw new JHException(e);
		}
	}

	private static class Helper extends OrmLiteSqliteOpenHelper {
		Helper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
			try {
				// Runs only when gold.db is first created.
				TableUtils.createTable(connectionSource, UserIncomeDTO.class);
			} catch (SQLException e) {
				throw new JHException(e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		}
	}
}
