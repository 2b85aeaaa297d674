/*
 * Wraps stored session rows in one field so the list serializes as a single object before upload.
 */
package com.jh.common.collect;

import java.util.List;

/**
 * 上传前压缩的列表：{"BehaviourSessionDTO":[...]}
 */
public class BehaviourSessionDTOList {
	private List<BehaviourSessionDTO> BehaviourSessionDTO;

	public void setBehaviourSessionDTO(List<BehaviourSessionDTO> list) {
		BehaviourSessionDTO = list;
	}
}
