package com.jh.common.bean;

/**
 * 一个在线用户（socket 回复 userids 中的一项）
 */
public class OnLineUserDTO {
	/**
	 * There is no setter; the value is filled from a userids item in the socket reply.
	 */
	private String userid;

	public String getUserid() {
		return userid;
	}
}
