/*
 * Creates the contacts table in its own SQLite file the first time that file is opened, using the
 * column names from ContactColumn.
 */
package com.jh.contact.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContactDBHelper extends SQLiteOpenHelper {
	private static final String name = "conmmunication.db";
	/**
	 * onUpgrade is empty, so raising this version leaves the existing table unchanged.
	 */
	private static final int version = 1;

	public ContactDBHelper(Context con) {
		super(con, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All text columns are VARCHAR(32), but SQLite does not enforce that length, so longer
		// values are still stored.
		StringBuffer buffer = new StringBuffer("CREATE TABLE ").append(ContactColumn.TABLE).append("(");
		buffer.append(ContactColumn.COLUMN_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		buffer.append(",").append(ContactColumn.COLUMN_USERID).append(" VARCHAR(32)");
		buffer.append(",").append(ContactColumn.COLUMN_FROMID).append(" VARCHAR(32)");
		buffer.append(",").append(ContactColumn.COLUMN_NAME).append(" VARCHAR(32)");
		buffer.append(",").append(ContactColumn.COLUMN_URL).append(" VARCHAR(32)");
		buffer.append(",").append(ContactColumn.COLUMN_ISLOCAL).append(" INTEGER)");
		db.execSQL(buffer.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
