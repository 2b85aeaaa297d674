/*
 * Upload failure that wraps the JHException it came from.
 */
package com.jh.common.upload;

import com.jh.exception.JHException;

/**
 * 上传失败
 */
public class UploadException extends JHException {

	public UploadException(JHException e) {
		super(e);
	}
}
