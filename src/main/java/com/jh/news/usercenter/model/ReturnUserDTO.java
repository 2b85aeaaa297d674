/*
 * Serializable profile holder. Its capitalized field names match the reply keys that User parses
 * it from with Gson.
 */
package com.jh.news.usercenter.model;

import java.io.Serializable;

/**
 * 用户资料
 */
public class ReturnUserDTO implements Serializable {
	/**
	 * UserId has no getter; User keeps its own userId instead.
	 */
	private String UserId;
	private String UserName;
	private String Photo;
	private String Sex;
	private String Personalized;
	private String Hometown;
	private String LiveCity;
	private String MissHome;

	public String getUserName() {
		return UserName;
	}

	public String getPhoto() {
		return Photo;
	}

	public String getSex() {
		return Sex;
	}

	public String getPersonalized() {
		return Personalized;
	}

	public String getHometown() {
		return Hometown;
	}

	public String getLiveCity() {
		return LiveCity;
	}

	public String getMissHome() {
		return MissHome;
	}
}
