/*
 * Stores a four-level nested map of Boolean flags in the private "readFlag" preferences. The map
 * is Java-serialized, Base64-encoded and saved under one key, so each save replaces the last one.
 * Reading reverses these steps. It returns the map only when its first key begins with
 * ConfigureCache.CreenDate, an underscore and the current account, so a map saved under another
 * prefix reads as null.
 */
package com.jh.news.com.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jh.common.login.ILoginService;
import com.jh.util.Base64Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Iterator;
import java.util.Map;

public class MapSharedPreferencesSave {
	private static final String MARKCODE= "bytesave";

	
	/**
	 * If serialization throws, for example NotSerializableException for a map type that cannot be
	 * serialized, commit() is never reached and the stored value stays as it was.
	 */
	public static void saveObjectToShared(
			Map<String,Map<String,Map<String,Map<String,Boolean>>>> map,Context activity) {
		SharedPreferences sharedPreferences = activity.getSharedPreferences("readFlag", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(map);
			String productBase64 = Base64Util.encode(baos.toByteArray());
			editor.putString(MARKCODE, productBase64);
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
	}
	
	
	
	@SuppressWarnings("unchecked")
	public static Map<String,Map<String,Map<String,Map<String,Boolean>>>> readObjectFromShared(Context activity) {
		// This stays null when decoding or deserialization fails, so it falls through to the final
		// null return.
		Map<String,Map<String,Map<String,Map<String,Boolean>>>> map = null;
		SharedPreferences sharedPreferences = activity.getSharedPreferences("readFlag", Context.MODE_PRIVATE);
		String result = sharedPreferences.getString(MARKCODE, "");
		// When nothing has been saved yet, null is returned before any decoding.
		if (TextUtils.isEmpty(result)) {
			return null;
		}
		byte[] base64 = Base64Util.decode(result);
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		ObjectInputStream bis;
		try {
			bis = new ObjectInputStream(bais);
			try {
				// The cast checks only that the object is a Map; the nested key and value types
				// are not checked here.
				map = (Map<String,Map<String,Map<String,Map<String,Boolean>>>>) bis.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} 
		} catch (StreamCorruptedException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if(map != null){
			String firstKey = "";
			Iterator<String> iterator = map.keySet().iterator();  
	        // An empty map leaves firstKey as "". It cannot start with a prefix containing "_", so an
	        // empty map yields null.
	        if (iterator.hasNext()) {  
	        	  firstKey = iterator.next();
	        }  
	        // For CreenDate "A" and account "u1" the prefix is "A_u1", so a first key "A_u1_x"
	        // returns the map and "A_u2_x" returns null.
	        String str = ConfigureCache.CreenDate+"_"+ILoginService.getIntance().getAccount() ;
	        if(firstKey.startsWith(str)){
	        	return map;
	        }else{
	        	return null;
	        }
		}
		return null;
	}
	

}
