/*
 * Callbacks for one file upload, with sizes given as floats.
 */
package com.jh.common.upload;

/**
 * 单个文件上传的回调（主线程）
 */
public interface UploadListener {
	void success(String tag, String url);

	void failed(String tag, Exception e);

	void setUploadedSize(float uploadedSize);

	void setUpAllSize(float allSize);
}
