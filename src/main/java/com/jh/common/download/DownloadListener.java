/*
 * Progress and result callbacks for one download, delivered on the main thread.
 */
package com.jh.common.download;

/**
 * 下载回调, 都在主线程调用; 大小以字节计.
 */
public interface DownloadListener {

	void setDownAllSize(float downLoadAllSize);

	void setDownloadedSize(float downloadedSize);

	void success(String url, String filePath);

	void failed(String url, Exception e);
}
