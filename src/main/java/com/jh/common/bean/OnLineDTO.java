package com.jh.common.bean;

import java.util.List;

/**
 * 在线用户查询的结果：应用、人数、用户列表
 */
public class OnLineDTO {
	private String appid;
	/**
	 * The count arrives as a string and must be parsed before any arithmetic.
	 */
	private String count;
	private List<OnLineUserDTO> userids;

	public OnLineDTO(String appid, String count, List<OnLineUserDTO> userids) {
		this.appid = appid;
		this.count = count;
		this.userids = userids;
	}

	/**
	 * Returns the stored list itself, not a copy made here.
	 */
	public List<OnLineUserDTO> getUserids() {
		return userids;
	}
}
