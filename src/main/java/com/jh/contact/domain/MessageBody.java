/*
 * Chat message bean holding sender, text, sound time, type, icon path and user name, plus a send
 * time that can be set but not read here.
 */
package com.jh.contact.domain;

/**
 * 聊天消息体，经Gson转成JSON在socket上收发，字段名即JSON键
 */
public class MessageBody {
	/**
	 * A primitive, so it is 0 until set.
	 */
	private long date;// 发送时间(毫秒)
	private String fromid;
	private int soundtime;
	private String message;
	private int type;// 1文本 2语音 3图片
	private String iconPath;
	private String userName;

	public void setDate(long date) {
		this.date = date;
	}

	public String getFromid() {
		return fromid;
	}

	public void setFromid(String fromid) {
		this.fromid = fromid;
	}

	public int getSoundtime() {
		return soundtime;
	}

	public void setSoundtime(int soundtime) {
		this.soundtime = soundtime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
