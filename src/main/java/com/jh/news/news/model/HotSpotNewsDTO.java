/*
 * Holds one carousel entry with either news fields or advertisement fields. getAdvertiseDTO copies
 * the advertisement fields into the advertisement package's AdvertiseResponseDTO.
 */
package com.jh.news.news.model;

import com.jh.advertisement.bean.AdvertiseResponseDTO;

import java.io.Serializable;

/**
 * 轮播图的一项: 热点新闻, 或 (NewsId 全零时) 一条轮播广告.
 */
public class HotSpotNewsDTO implements Serializable {
	/**
	 * A fixed version id keeps serialized entries readable as long as the set of fields stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * This field, together with NewsTitle, NewsUrl and HotSpotPhoto, is filled for news entries.
	 */
	private String NewsId;
	private String NewsTitle;
	private String NewsUrl;
	private String HotSpotPhoto;
	// 广告项的字段
	private String ADId;
	private String Content;
	private String ImageUrl;
	private String URL;

	public String getNewsId() {
		return NewsId;
	}

	public void setNewsId(String newsId) {
		NewsId = newsId;
	}

	public String getNewsTitle() {
		return NewsTitle;
	}

	public void setNewsTitle(String newsTitle) {
		NewsTitle = newsTitle;
	}

	public String getNewsUrl() {
		return NewsUrl;
	}

	public void setNewsUrl(String newsUrl) {
		NewsUrl = newsUrl;
	}

	public String getHotSpotPhoto() {
		return HotSpotPhoto;
	}

	public void setHotSpotPhoto(String hotSpotPhoto) {
		HotSpotPhoto = hotSpotPhoto;
	}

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

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}

	/** 广告项还原成广告, 用于曝光和点击上报 */
	public AdvertiseResponseDTO getAdvertiseDTO() {
		// Builds a new object on every call and copies only ADId, Content, ImageUrl and URL; news
		// fields such as NewsId and NewsTitle are not carried over.
		AdvertiseResponseDTO dto = new AdvertiseResponseDTO();
		dto.setADId(ADId);
		dto.setContent(Content);
		dto.setImageUrl(ImageUrl);
		dto.setURL(URL);
		return dto;
	}
}
