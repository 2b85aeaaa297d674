/*
 * Reply of the revelation requests: a success flag plus, for a query, the records.
 */
package com.jh.news.disclose.model;

import java.util.List;

/**
 * 爆料接口的回复；查询时 Data 为该用户的爆料
 */
public class ReturnRevelationsDTO {
	private boolean IsSuccess;
	private List<RevelationDTO> Data;

	public boolean isIsSuccess() {
		return IsSuccess;
	}

	public List<RevelationDTO> getData() {
		return Data;
	}
}
