/*
 * Saves, pages through and clears a local user's contact list in the contacts table that
 * ContactDBHelper creates. Each method opens its own writable database and closes it before
 * returning, so calls share no open handle. Rows are tied to the local user through the userid
 * column, while fromid holds the contact's own id.
 */
package com.jh.contact.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jh.contact.domain.ContactDTO;

import java.util.ArrayList;
import java.util.List;

public class ContactDao {
	private ContactDBHelper helper;

	public ContactDao(Context con) {
		helper = new ContactDBHelper(con);
	}

	/**
	 * 批量添加
	 * 
	 * @param userid
	 * @param infoDTOs
	 */
	public void add4Batch(String userid, List<ContactDTO> infoDTOs) {
		// Each row is a separate insert outside any transaction; islocal is never set here, so it
		// stays NULL.
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			for (ContactDTO infoDTO : infoDTOs) {
				db.insert(ContactColumn.TABLE, null, initValue(infoDTO, userid));
			}
			db.close();
		}

	}

	private ContentValues initValue(ContactDTO infoDTO, String localuserid) {
		ContentValues value = new ContentValues();
		value.put(ContactColumn.COLUMN_USERID, localuserid);
		value.put(ContactColumn.COLUMN_FROMID, infoDTO.getUserid());
		value.put(ContactColumn.COLUMN_NAME, infoDTO.getName());
		value.put(ContactColumn.COLUMN_URL, infoDTO.getUrl());
		return value;
	}

	/**
	 * 获取列表
	 * 
	 * @param localid
	 * @param currentpage
	 * @return
	 */
	public List<ContactDTO> getListInfo(String localid, int currentpage) {
		// Pages hold ten rows: currentpage 2 gives from 20 and to 30, so the query skips 20 rows
		// and returns up to 10.
		int from = currentpage * 10;
		int to = (currentpage + 1) * 10;
		List<ContactDTO> contacts = new ArrayList<ContactDTO>();
		String userid,name,headimage;
		SQLiteDatabase db = helper.getWritableDatabase();
		// There is no ORDER BY, so which rows fall on a page follows SQLite's scan order.
		String sql = "select * from " + ContactColumn.TABLE + " where " + ContactColumn.COLUMN_USERID + "=? limit ?,?";
		// "limit offset,count": the second value is the row count of one page
		String[] parms = { localid, String.valueOf(from), String.valueOf(to - from) };
		// If the database is not open, the empty list is returned.
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(sql, parms);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					userid = cursor.getString(cursor.getColumnIndex(ContactColumn.COLUMN_FROMID));
					name = cursor.getString(cursor.getColumnIndex(ContactColumn.COLUMN_NAME));
					headimage=cursor.getString(cursor.getColumnIndex(ContactColumn.COLUMN_URL));
					contacts.add(new ContactDTO(userid, name, headimage));
				}
				cursor.close();
			}
			db.close();
		}
		return contacts;
	}

	/**
	 * 删除该用户的所有数据
	 */
	public void cleardb(String localuserid) {
		// Deletes every contact row saved for this local user.
		String sql = ContactColumn.COLUMN_USERID + "=?";
		String[] parms = { localuserid };
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete(ContactColumn.TABLE, sql, parms);
			db.close();
		}

	}

}
