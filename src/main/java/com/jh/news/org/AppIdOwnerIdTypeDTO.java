package com.jh.news.org;

/**
 * 应用的所有者：OwnerType 0 为子机构（按 appId.xml 的 orgId 查），否则按 OwnerId 查组织
 */
public class AppIdOwnerIdTypeDTO {
	/**
	 * There are no setters, so these values come only from reflection-based parsing.
	 */
	private int OwnerType;
	private String OwnerId;

	public int getOwnerType() {
		return OwnerType;
	}

	public String getOwnerId() {
		return OwnerId;
	}
}
