/*
 * Holds the default paper's part list for the first home page; it starts empty, and the setter
 * swaps the reference.
 */
package com.jh.news.v4;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认报纸的栏目列表 (首页第一页).
 */
public class PartListDTO {
	private List<PartDTO> PartList = new ArrayList<PartDTO>();

	public List<PartDTO> getPartList() {
		return PartList;
	}

	public void setPartList(List<PartDTO> partList) {
		PartList = partList;
	}
}
