/*
 * Data holder for an update-check reply. It adds a status code, package id, description, download
 * URL, new version text and package size to the fields it inherits from ReturnInfo. Each field is
 * reached through a plain getter and setter pair.
 */
package com.jh.common.bean;

import java.io.Serializable;

public class UpdateReponse extends ReturnInfo implements Serializable{
	private static final long serialVersionUID = -2897935276153493016L;
	private String StatusCode;
	private String AppPackageId;
	private String Description;
	private String DownLoadUrl;
	private String NewVersion;
	private long PackageSize;
	

	public String getStatusCode() {
		return StatusCode;
	}
	public void setStatusCode(String statusCode) {
		StatusCode = statusCode;
	}
	public String getAppPackageId() {
		return AppPackageId;
	}
	public void setAppPackageId(String appPackageId) {
		AppPackageId = appPackageId;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getDownLoadUrl() {
		return DownLoadUrl;
	}
	public void setDownLoadUrl(String downLoadUrl) {
		DownLoadUrl = downLoadUrl;
	}
	public String getNewVersion() {
		return NewVersion;
	}
	public void setNewVersion(String newVersion) {
		NewVersion = newVersion;
	}
	public long getPackageSize() {
		return PackageSize;
	}
	public void setPackageSize(long packageSize) {
		PackageSize = packageSize;
	}
	/**
	 * Static accessor that returns the serialization id constant and reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	
}
