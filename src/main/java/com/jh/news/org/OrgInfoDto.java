/*
 * Holds only the organization's logo address, set and read through plain accessors.
 */
package com.jh.news.org;

/**
 * 发布者（组织）信息
 */
public class OrgInfoDto {
	private String LogoUrl;

	public String getLogoUrl() {
		return LogoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		LogoUrl = logoUrl;
	}
}
