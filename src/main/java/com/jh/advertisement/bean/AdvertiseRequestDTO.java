/*
 * Ad-load query fields that the caller fills in: app and user ids, product slot type, and whether
 * the user is anonymous. Only setters are exposed.
 */
package com.jh.advertisement.bean;

/**
 * 加载广告请求实体类
 */
public class AdvertiseRequestDTO {
	// AppID
	private String AppId;
	// 用户Id
	private String UserId;
	// 产品类型 0：首页 1：轮播 2：内容页
	private int ProductType;
	// 是否匿名用户
	private boolean IsAnon;

	public void setAppId(String appId) {
		AppId = appId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setProductType(int productType) {
		ProductType = productType;
	}

	public void setIsAnon(boolean isAnon) {
		IsAnon = isAnon;
	}
}
