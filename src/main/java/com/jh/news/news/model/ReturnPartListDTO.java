/*
 * Wraps the column list, which starts out empty; getPartList returns that stored list itself.
 */
package com.jh.news.news.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一份报纸的栏目列表.
 */
public class ReturnPartListDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<ReturnPartDTO> PartList = new ArrayList<ReturnPartDTO>();

	public List<ReturnPartDTO> getPartList() {
		return PartList;
	}
}
