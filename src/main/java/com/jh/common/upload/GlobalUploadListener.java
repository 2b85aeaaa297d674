/*
 * Upload callbacks keyed by tag: the result, the error, the total size and the uploaded size.
 */
package com.jh.common.upload;

/**
 * 所有上传的回调（主线程），tag 为任务的 GUID 或文件路径
 */
public interface GlobalUploadListener {
	void success(String tag, String url);

	void failed(String tag, Exception e);

	void setUpAllSize(String tag, long allSize);

	void setUploadedSize(String tag, long uploadedSize);
}
