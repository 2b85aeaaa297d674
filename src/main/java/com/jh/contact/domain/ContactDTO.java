/*
 * Stores a contact's user id, name, avatar path and a normal flag. The accessor names differ from
 * the field names: getUserid reads userId, getName reads userName and getUrl reads userIconPath.
 */
package com.jh.contact.domain;

import java.io.Serializable;

/**
 * 联系人对象
 */
public class ContactDTO implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private boolean isNormal;
	
	private String userName;
	private String userIconPath;
	private String userId;
	
	public ContactDTO() {
		super();
	}

	/**
	 * The arguments are in the order id, name, avatar URL; isNormal keeps its default of false.
	 */
	public ContactDTO(String userid, String name, String url) {
		this.userId = userid;
		this.userName = name;
		this.userIconPath = url;
	}

	public String getUserid() {
		return userId;
	}

	public void setUserid(String userid) {
		this.userId = userid;
	}

	public String getName() {
		return userName;
	}

	public void setName(String name) {
		this.userName = name;
	}

	public String getUrl() {
		return userIconPath;
	}

	public void setUrl(String url) {
		this.userIconPath = url;
	}
	
	
	public boolean isNormal() {
		return isNormal;
	}

	public void setNormal(boolean isNormal) {
		this.isNormal = isNormal;
	}

	@Override
	public String toString() {
		return "ContactDTO [isNormal=" + isNormal + ", userId=" + userId + ", userName=" + userName + ", userIconPath="
				+ userIconPath + "]";
	}


	
	
}
