/*
 * Request body that carries the list of ad upload records.
 */
package com.jh.advertisement.bean;

import java.util.List;

/**
 * 上传广告请求（请求体 {"dtos":[...]}）
 */
public class AdsSubmitRequest {
	private List<AdsSubmitRequestDTO> dtos;

	public void setDtos(List<AdsSubmitRequestDTO> dtos) {
		this.dtos = dtos;
	}
}
