/*
 * Read-only upgrade notice with no setters, so its four text fields come only from deserialising
 * message content, as UpdateHandler does. VersionCode stays as text.
 */
package com.jh.common.messagecenter;

import java.io.Serializable;

/**
 * 消息中心推送的升级消息（UP_MSG）
 */
public class UpdateMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private String PackageCode;
	private String VersionCode;
	private String PackageName;
	private String Url;

	public String getPackageCode() {
		return PackageCode;
	}

	public String getVersionCode() {
		return VersionCode;
	}

	public String getPackageName() {
		return PackageName;
	}

	public String getUrl() {
		return Url;
	}
}
