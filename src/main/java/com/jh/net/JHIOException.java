/*
 * Unchecked network failure; it wraps an I/O cause or carries a message.
 */
package com.jh.net;

import com.jh.exception.JHException;

/**
 * 网络读写失败 (连接失败, 超时, 服务器返回错误码).
 */
public class JHIOException extends JHException {

	private static final long serialVersionUID = 1L;

	public JHIOException(String message) {
		super(message);
	}

	public JHIOException(Throwable cause) {
		super(cause);
	}
}
