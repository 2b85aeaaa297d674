/*
 * Mutable holder for one column's id, name, hot items and news list. The setters store lists by
 * reference, so callers sharing a list see each other's changes.
 */
package com.jh.news.v4;

import com.jh.news.news.model.HotSpotNewsDTO;
import com.jh.news.news.model.ReturnNewsDTO;

import java.util.List;

/**
 * 首页的一个栏目: 轮播热点和新闻列表 (新闻列表是 ArrayList, 首页把它整个交给正文页).
 */
public class PartDTO {
	private String PartId;
	private String PartName;
	private List<HotSpotNewsDTO> HotSpot;
	/**
	 * May be null; LoadMoreNewsTask creates the list before appending to it.
	 */
	private List<ReturnNewsDTO> DefaultNews;

	public String getPartId() {
		return PartId;
	}

	public void setPartId(String partId) {
		PartId = partId;
	}

	public String getPartName() {
		return PartName;
	}

	public void setPartName(String partName) {
		PartName = partName;
	}

	public List<HotSpotNewsDTO> getHotSpot() {
		return HotSpot;
	}

	public void setHotSpot(List<HotSpotNewsDTO> hotSpot) {
		HotSpot = hotSpot;
	}

	public List<ReturnNewsDTO> getDefaultNews() {
		return DefaultNews;
	}

	public void setDefaultNews(List<ReturnNewsDTO> defaultNews) {
		DefaultNews = defaultNews;
	}
}
