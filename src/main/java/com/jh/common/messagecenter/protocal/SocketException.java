/*
 * Carries only a message text; it extends JHException and adds nothing else.
 */
package com.jh.common.messagecenter.protocal;

import com.jh.exception.JHException;

/**
 * socket 建包或发送失败（非受检）
 */
public class SocketException extends JHException {
	private static final long serialVersionUID = 1L;

	public SocketException(String message) {
		super(message);
	}
}
