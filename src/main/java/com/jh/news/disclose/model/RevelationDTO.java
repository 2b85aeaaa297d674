/*
 * Holds one revelation, either as it comes from the server or as a send still pending on this
 * device, and also serves as the request body. The capitalised fields are the ones serialised.
 * picturePath and state are transient, so Gson skips them; they live only in memory and in
 * RevelationDBHelper's table.
 */
package com.jh.news.disclose.model;

/**
 * 一条爆料：服务器上的（state 为 0），或本地正在发送的（state 见 RevelationDBHelper，带本地图片路径）。
 * 也用作爆料接口的请求体（只发非空字段）。
 */
public class RevelationDTO {
	private String Id;
	private String AppId;
	private String UserId;
	private String Content;
	private String PictureUrl;
	private String SubTime;
	private transient String picturePath;
	private transient int state;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getPictureUrl() {
		return PictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		PictureUrl = pictureUrl;
	}

	public String getSubTime() {
		return SubTime;
	}

	public void setSubTime(String subTime) {
		SubTime = subTime;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
