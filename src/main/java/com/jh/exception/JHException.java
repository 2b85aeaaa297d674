/*
 * Unchecked base exception; carries a message, a cause, or neither.
 */
package com.jh.exception;

/**
 * 框架的统一异常; 不受检, 任务和网络层都抛它.
 */
public class JHException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JHException() {
		super();
	}

	public JHException(String message) {
		super(message);
	}

	public JHException(Throwable cause) {
		super(cause);
	}
}
