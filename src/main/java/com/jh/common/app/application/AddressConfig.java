/*
 * Holds one shared set of service base addresses: each field starts with a built-in default, and
 * init replaces them with values read from an XML asset through AppSystem. The same loaded map
 * also answers getAddress for any other name. Getters return the defaults until init has run, and
 * FeedBackAddress is null until then.
 */
package com.jh.common.app.application;

import android.content.Context;

import java.util.HashMap;

public class AddressConfig {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static AddressConfig config = new AddressConfig();

	private String CBCAddress = "http://cbc.services.example/";

	private String BRCAddress = "http://brc.services.example/";

	private String APPAddress = "http://app.services.example/";

	private String FinanceAddress = "http://finance.services.example/";

	private String FileServerAddress = "http://fileserver.services.example/";
	
	private String MessageAddress = "notify.services.example";
	
	private String FeedBackAddress = null;
	
	private String GoldAddress = "http://prefsp.services.example/";

	/**
	 * Replaced wholesale in init; before that it is empty, so getAddress returns null for every
	 * name.
	 */
	private HashMap<String, String> otherAddress = new HashMap<String, String>();
	
	public  String getGoldAddress() {
		return GoldAddress;
	}
	
	public void setGoldAddress(String goldAddress) {
		GoldAddress = goldAddress;
	}
	
	public String getFeedBackAddress() {
		return FeedBackAddress;
	}
	
	public void setFeedBackAddress(String feedBackAddress) {
		FeedBackAddress = feedBackAddress;
	}
	
	public  String getMessageAddress() {
		return MessageAddress;
	}

	public static AddressConfig getInstance() {

		return config;

	}

	public String getAddress(String addressName){
		return otherAddress.get(addressName);
	}

	public void init(Context context) {

		 otherAddress = AppSystem.getInstance().readXMLListFromAssets("ipfile.xml","note");
		 
		 // Every key overwrites its field even when the key is absent from the map, in which case
		 // the field becomes null instead of keeping its default.
		 CBCAddress = otherAddress.get("CBCAddress");
		 BRCAddress = otherAddress.get("BRCAddress");
		 APPAddress = otherAddress.get("APPAddress");
		 FinanceAddress = otherAddress.get("FinanceAddress");
		 FileServerAddress = otherAddress.get("FileServerAddress");
		 MessageAddress = otherAddress.get("MessageAddress");
		 FeedBackAddress = otherAddress.get("FeedBackAddress");
		 GoldAddress = otherAddress.get("GoldAddress");

	}

	public String getCBCAddress() {
		return CBCAddress;
	}

	public String getBRCAddress() {
		return BRCAddress;
	}

	public String getAPPAddress() {
		return APPAddress;
	}

	public String getFinanceAddress() {
		return FinanceAddress;
	}

	public String getFileServerAddress() {
		return FileServerAddress;
	}

}
