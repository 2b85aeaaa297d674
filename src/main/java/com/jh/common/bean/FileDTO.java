package com.jh.common.bean;

/**
 * 分片上传的一片
 */
public class FileDTO {
	/**
	 * StartPosition is the byte offset where this piece begins.
	 */
	private long StartPosition;
	private long FileSize;
	private boolean IsClient;
	/**
	 * The piece content is held as a string, so binary data has to be encoded as text before it is
	 * set here.
	 */
	private String FileDataFromPhone;
	private String UploadFileName;

	public void setStartPosition(long startPosition) {
		StartPosition = startPosition;
	}

	public void setFileSize(long fileSize) {
		FileSize = fileSize;
	}

	public void setIsClient(boolean isClient) {
		IsClient = isClient;
	}

	public void setFileDataFromPhone(String fileDataFromPhone) {
		FileDataFromPhone = fileDataFromPhone;
	}

	public void setUploadFileName(String uploadFileName) {
		UploadFileName = uploadFileName;
	}
}
