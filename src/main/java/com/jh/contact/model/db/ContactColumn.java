/*
 * Names the contacts table and its columns, shared by ContactDBHelper for the schema and
 * ContactDao for reads and writes.
 */
package com.jh.contact.model.db;

public class ContactColumn {
	public static final String TABLE = "contacts";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_USERID = "userid";
	public static final String COLUMN_FROMID = "fromid";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_ISLOCAL = "islocal";
}
