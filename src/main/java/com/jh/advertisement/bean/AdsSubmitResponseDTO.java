/*
 * Upload result: one validity flag per record, in request order, plus the coins earned.
 */
package com.jh.advertisement.bean;

import java.util.List;

/**
 * 上传广告的响应实体类
 */
public class AdsSubmitResponseDTO {
	// 每条上传是否有效，与请求的顺序一致
	private List<Boolean> IsSucess;
	// 本次获得的金币数
	private int GoldNum;

	public List<Boolean> getIsSucess() {
		return IsSucess;
	}

	public int getGoldNum() {
		return GoldNum;
	}
}
