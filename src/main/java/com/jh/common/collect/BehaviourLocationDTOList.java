/*
 * Wraps stored location rows in one field so the whole list serializes as a single object before
 * upload.
 */
package com.jh.common.collect;

import java.util.List;

/**
 * 上传前压缩的列表：{"BehaviourLocationDTO":[...]}
 */
public class BehaviourLocationDTOList {
	private List<BehaviourLocationDTO> BehaviourLocationDTO;

	public void setBehaviourLocationDTO(List<BehaviourLocationDTO> list) {
		BehaviourLocationDTO = list;
	}
}
