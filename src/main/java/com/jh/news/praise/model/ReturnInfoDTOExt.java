/*
 * Base reply shape holding a success flag and a message, exposed through getters only.
 */
package com.jh.news.praise.model;

/**
 * 通用回复：{"IsSuccess":..,"Message":..}
 */
public class ReturnInfoDTOExt {
	private boolean IsSuccess;
	private String Message;

	public boolean isIsSuccess() {
		return IsSuccess;
	}

	public String getMessage() {
		return Message;
	}
}
