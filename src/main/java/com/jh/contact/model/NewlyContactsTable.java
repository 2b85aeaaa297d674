/*
 * Names a table of recent contacts and its columns as string constants; several values match those
 * used in ContactDetailTable.
 */
package com.jh.contact.model;

public class NewlyContactsTable {
	public final static String NEWLYCONTACTSTABLE="newlycontactstable";
	public final static String ID="_id";
	public final static String USERID="userid";
	public final static String HEADSCULPTURE="headsculpture";
	public final static String NAME="name";
	public final static String CHATDATE="date";
	public final static String OTHERSIDEUSERID="othersideuserid";
	public final static String ISREAD="isread";
}
