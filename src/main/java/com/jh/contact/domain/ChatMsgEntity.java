/*
 * Holds one chat message: its text, the sender's contact, direction flags, read state, type, voice
 * duration, date fields and cached render data (a SpannableString and a softly held bitmap).
 * ContactApplication fills incoming messages as from the other side, not our own, and read unless
 * the type is 2.
 */
package com.jh.contact.domain;

import android.graphics.Bitmap;
import android.text.SpannableString;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.Date;

/**
 * 消息实体类
 * 
 */
public class ChatMsgEntity implements Serializable,Cloneable {
	/**
	 * Fixed at 1, so serialized forms stay compatible only while the field layout is kept
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String message;// 需要发送的消息
	/**
	 * Defaults to true, so a new entity counts as incoming until it is set otherwise.
	 */
	private boolean isComMeg = true;// 是否是对方发过来的消息
	private ContactDTO contactDTO;// user实体对象
	private boolean isRead = false; // 是否已经读取消息
	private boolean isOurSelf = false;// 是否是我自己发送的

	// 是否是最新用户
	private boolean isReadFromNewlyContacts = false; 

	private Date date;// 消息日期
	/**
	 * Stored separately from date; this class never derives one from the other.
	 */
	private String dateChar;// 时间
	private SpannableString spannableString; // 表情图片
	private int soundTime; //[语音的时长]
	private int type;	//消息体类型
	//当前用户ID
	private String userid;
	
	//图片缓存
	private SoftReference<Bitmap> messageImage;
	
	private boolean isShow;
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isComMeg() {
		return isComMeg;
	}

	public ContactDTO getContactDTO() {
		return contactDTO;
	}

	public void setContactDTO(ContactDTO contactDTO) {
		this.contactDTO = contactDTO;
	}

	public void setComMeg(boolean isComMeg) {
		this.isComMeg = isComMeg;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSoundTime() {
		return soundTime;
	}

	public void setSoundTime(int soundTime) {
		this.soundTime = soundTime;
	}

	public boolean isOurSelf() {
		return isOurSelf;
	}

	public void setOurSelf(boolean isOurSelf) {
		this.isOurSelf = isOurSelf;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	/**
	 * The bitmap is softly held, so the garbage collector may reclaim it under memory pressure;
	 * get() can then return null and the image must be loaded again.
	 */
	public SoftReference<Bitmap> getMessageImage() {
		return messageImage;
	}

	public void setMessageImage(SoftReference<Bitmap> messageImage) {
		this.messageImage = messageImage;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getDateChar() {
		return dateChar;
	}

	public void setDateChar(String dateChar) {
		this.dateChar = dateChar;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public boolean isReadFromNewlyContacts() {
		return isReadFromNewlyContacts;
	}

	public void setReadFromNewlyContacts(boolean isReadFromNewlyContacts) {
		this.isReadFromNewlyContacts = isReadFromNewlyContacts;
	}

	public SpannableString getSpannableString() {
		return spannableString;
	}

	public void setSpannableString(SpannableString spannableString) {
		this.spannableString = spannableString;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	/**
	 * Object.clone makes a shallow copy, so the clone shares the contactDTO, date, spannableString
	 * and messageImage objects with the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		
		return super.clone();
	}

}
