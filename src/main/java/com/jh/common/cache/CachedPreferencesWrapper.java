/*
 * Wraps one private SharedPreferences file so that writes land first in an in-memory map and a
 * single shared Editor, and reads check that map before the file. putString and putInt stay
 * pending until commit; the save methods write through at once. commit writes every pending edit
 * and empties the map, so later reads come from the file again. All methods are synchronized on
 * the wrapper, so the map and the editor always change together.
 */
package com.jh.common.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * SharedPreferences 包装: put* 先写入内存和未提交的编辑, commit 后写盘; save* 立即写盘.
 * get* 先读内存里未提交的值.
 */
public class CachedPreferencesWrapper {

	private final SharedPreferences prefs;

	private final SharedPreferences.Editor editor;

	/**
	 * Holds each value put since the last commit, keyed as written; getters cast the entry to
	 * their own type, so reading a key through a getter of another type throws ClassCastException.
	 */
	private final HashMap<String, Object> cache = new HashMap<String, Object>();

	public CachedPreferencesWrapper(String fileName, Context context) {
		prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// One editor is reused for the wrapper's whole life, so every put since the last commit
		// goes out in the next commit.
		editor = prefs.edit();
	}

	public synchronized String getString(String key, String defValue) {
		if (cache.containsKey(key)) {
			return (String) cache.get(key);
		}
		return prefs.getString(key, defValue);
	}

	public synchronized void putString(String key, String value) {
		// The map entry lets getString return the new value before commit, since the pending
		// editor is not readable through prefs.
		cache.put(key, value);
		editor.putString(key, value);
	}

	public synchronized void saveString(String key, String value) {
		putString(key, value);
		commit();
	}

	public synchronized boolean getBoolean(String key, boolean defValue) {
		if (cache.containsKey(key)) {
			return (Boolean) cache.get(key);
		}
		return prefs.getBoolean(key, defValue);
	}

	public synchronized void saveBoolean(String key, boolean value) {
		cache.put(key, value);
		editor.putBoolean(key, value);
		commit();
	}

	public synchronized int getInt(String key, int defValue) {
		if (cache.containsKey(key)) {
			return (Integer) cache.get(key);
		}
		return prefs.getInt(key, defValue);
	}

	public synchronized void putInt(String key, int value) {
		cache.put(key, value);
		editor.putInt(key, value);
	}

	public synchronized void commit() {
		editor.commit();
		// Cleared only after the write, so a read during commit, which is blocked by the lock
		// anyway, never misses a pending value.
		cache.clear();
	}
}
