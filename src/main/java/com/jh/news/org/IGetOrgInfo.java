/*
 * Covers three outcomes a caller reports: no content, success with the organization info, or
 * failure.
 */
package com.jh.news.org;

/**
 * GetOwnerTask 的回调
 */
public interface IGetOrgInfo {
	void noContent();

	void success(OrgInfoDto orgInfo);

	void fail();
}
