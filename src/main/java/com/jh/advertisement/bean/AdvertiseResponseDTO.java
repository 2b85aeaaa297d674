/*
 * Carries one ad returned by the server: its id, text content, image URL and the link to open.
 * AdvertiseLoadManager reads the image URL to cache or download the picture.
 * AdvertiseOperateManager reads the id, content and link when reporting views and clicks.
 */
package com.jh.advertisement.bean;

import java.io.Serializable;

/**
 * 静默广告的响应实体类
 */
public class AdvertiseResponseDTO implements Serializable {

	public AdvertiseResponseDTO() {

	}

	public AdvertiseResponseDTO(String advertiseId, String advertiseContent,
			String ImageUrl,String httpUrl) {
		// 广告Id
		setADId(advertiseId);
		// 广告内容
		Content = advertiseContent;
		// 广告图片的路径
		this.ImageUrl = ImageUrl;
		//广告的跳转链接
		URL = httpUrl;
	}

	private String ADId;

	private String Content;
	
	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	private String ImageUrl;
	
	/**
	 * This is the link that AdvertiseOperateManager.clickAdvertise opens in a browser.
	 */
	private String URL;

	public String getADId() {
		return ADId;
	}

	public void setADId(String aDId) {
		ADId = aDId;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}
}
