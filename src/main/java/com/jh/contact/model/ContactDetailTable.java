/*
 * Holds the table and column names of the chat message table that ContactDetailHelper creates,
 * writes and queries. Each value is the SQL identifier itself, so changing one breaks access to
 * tables already created under the old name.
 */
package com.jh.contact.model;

import java.io.Serializable;

public class ContactDetailTable implements Serializable{

    private static final long serialVersionUID = 1L;
    public final static String CONTACTDETAILTABLE="contactdetailtable";
    public final static String ID="_id";
    public final static String USERID="userid";
    public final static String OTHERSIDEUSERID="othersideuserid";
    public final static String ISSHOW="isshow";
    public final static String ISCOMMEG="iscommeg";
    public final static String CHATDATE="date";
    public final static String CHATMESSAGER="messager";
    public final static String SOUNDTIME="soundtime";
    public final static String TYPE="type";
    /**
     * ISREADFROMNC and ISREAD are separate columns; ContactDetailHelper fills both from the same
     * flag on insert and changes them separately afterwards.
     */
    public final static String ISREADFROMNC="isreadnc";
    public final static String ISREAD="isread";
    public final static String ISOURSELF="isourself";
}
