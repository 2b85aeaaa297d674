package com.jh.common.bean;

import java.io.Serializable;

/**
 * 服务端回复的基类（IsSuccess）
 */
public class ReturnInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean IsSuccess;

	/**
	 * Named isIsSuccess after the IsSuccess field. It stays false until a reply sets it.
	 */
	public boolean isIsSuccess() {
		return IsSuccess;
	}
}
