/*
 * Holds a column's id, name, logo and default news items, all read and written through plain
 * accessors.
 */
package com.jh.news.news.model;

import java.io.Serializable;
import java.util.List;

/**
 * 栏目.
 */
public class ReturnPartDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String PartId;
	private String PartName;
	private String Logo;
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

	public String getLogo() {
		return Logo;
	}

	public void setLogo(String logo) {
		Logo = logo;
	}

	public List<ReturnNewsDTO> getDefaultNews() {
		// Unlike the list getters in the reply classes, this returns null when the server sent no
		// DefaultNews, so callers have to check before iterating.
		return DefaultNews;
	}

	public void setDefaultNews(List<ReturnNewsDTO> defaultNews) {
		DefaultNews = defaultNews;
	}
}
