/*
 * Request body that wraps one ad-load query under its key.
 */
package com.jh.advertisement.bean;

/**
 * 加载广告请求（请求体 {"dto":{...}}）
 */
public class AdvertiseRequest {
	private AdvertiseRequestDTO dto;

	public void setDto(AdvertiseRequestDTO dto) {
		this.dto = dto;
	}
}
