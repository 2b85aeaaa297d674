/*
 * Holds one row of the recent-contacts list: the other party's id, the last date, the avatar URL,
 * the name and a read flag. Two rows are equal when they share the same othersideuserid, so list
 * lookups and removals match by contact and ignore the date or read state.
 */
package com.jh.contact.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * 展示最新联系人对象
 */
public class NewlyContactsDto implements Serializable {

	private static final long serialVersionUID = 1L;
	private String othersideuserid;
	/**
	 * SessionAdapter shows this date as a time for today and as a date otherwise.
	 */
	private Date date;
	private String headsculpture;
	private String name;
	private boolean isRead;

	public String getOthersideuserid() {
		return othersideuserid;
	}

	public void setOthersideuserid(String othersideuserid) {
		this.othersideuserid = othersideuserid;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getHeadsculpture() {
		return headsculpture;
	}

	public void setHeadsculpture(String headsculpture) {
		this.headsculpture = headsculpture;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	@Override
	public String toString() {
		return "NewlyContactsDto [othersideuserid=" + othersideuserid + ", date="
				+ date + ", headsculpture=" + headsculpture + ", name=" + name
				+ ", isRead=" + isRead + "]";
	}

	/**
	 * Only othersideuserid is compared, so two rows for the same contact with different dates or
	 * read flags are equal. This object's id must not be null, because equals is called on it.
	 */
	@Override
	public boolean equals(Object o) {

		boolean isEquals = false;
		if (o instanceof NewlyContactsDto) {
			NewlyContactsDto contactDto = (NewlyContactsDto) o;
			/**
			 * 如果联系人ID相等，则视为是同一个联系人
			 */
			isEquals = this.othersideuserid.equals(contactDto.getOthersideuserid());
		}
		return isEquals;
	}

}
