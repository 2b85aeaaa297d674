/*
 * Holds one ad report that is sent to the server. It records which ad it is, the app, the product
 * type, the user, whether that user is anonymous, the author, how the ad was activated and an
 * optional news id. AdvertiseOperateManager builds instances through one of the two constructors,
 * and AdvertiseLoadManager wraps a list of them into a single submit request.
 */
package com.jh.advertisement.bean;

/**
 * 上传静默广告请求实体类
 */
public class AdsSubmitRequestDTO {
	// 广告ID
	private String ADId;
	// AppID
	private String AppId;
	// 产品类型
	private int ProductType;
	// 用户Id
	private String UserId;
	// 是否匿名用户
	private boolean IsAnon;
	// 作者ID
	private String AuthorId;
	// 激活方式
	private int ActivateType;
	//新闻Id
	private String NewsId;
	
	/**
	 * Leaves NewsId null. AdvertiseOperateManager uses this form, passing activateType 0 when an
	 * ad is shown and 1 when it is clicked.
	 */
	public AdsSubmitRequestDTO(String ADId, String AppId, int ProductType,
			String UserId, boolean IsAnon, String AuthorId, int ActivateType) {
		this.ADId = ADId;
		this.AppId = AppId;
		this.ProductType = ProductType;
		this.UserId = UserId;
		this.IsAnon = IsAnon;
		this.AuthorId = AuthorId;
		this.ActivateType = ActivateType;
	}
	
	/**
	 * Same as the seven-argument constructor, but it also sets NewsId through its setter.
	 */
	public AdsSubmitRequestDTO(String ADId, String AppId, int ProductType,
			String UserId, boolean IsAnon, String AuthorId, int ActivateType,String NewsId) {
		this.ADId = ADId;
		this.AppId = AppId;
		this.ProductType = ProductType;
		this.UserId = UserId;
		this.IsAnon = IsAnon;
		this.AuthorId = AuthorId;
		this.ActivateType = ActivateType;
		setNewsId(NewsId);
	}


	public String getADId() {
		return ADId;
	}

	public void setADId(String ADId) {
		this.ADId = ADId;
	}

	public int getProductType() {
		return ProductType;
	}

	public void setProductType(int productType) {
		ProductType = productType;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	/**
	 * Named isIsAnon because the field is IsAnon. AdvertiseOperateManager sets it to true when the
	 * user was not logged in at the moment the report was built.
	 */
	public boolean isIsAnon() {
		return IsAnon;
	}

	public void setIsAnon(boolean isAnon) {
		IsAnon = isAnon;
	}

	public String getAuthorId() {
		return AuthorId;
	}

	public void setAuthorId(String authorId) {
		AuthorId = authorId;
	}

	public int getActivateType() {
		return ActivateType;
	}

	public void setActivateType(int activateType) {
		ActivateType = activateType;
	}

	public String getAppId() {
		return AppId;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}

	public String getNewsId() {
		return NewsId;
	}

	public void setNewsId(String newsId) {
		NewsId = newsId;
	}


}
