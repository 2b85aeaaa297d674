package com.jh.common.bean;

/**
 * 分片上传请求体
 */
public class FileUploadDTO {
	/**
	 * The field has the same name as its type. In expressions inside this class, FileDTO means the
	 * field.
	 */
	private FileDTO FileDTO;

	public void setFileDTO(FileDTO fileDTO) {
		FileDTO = fileDTO;
	}
}
