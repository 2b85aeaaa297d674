/*
 * Wraps stored screen-visit rows in one field so the list serializes as a single object before
 * upload.
 */
package com.jh.common.collect;

import java.util.List;

/**
 * 上传前压缩的列表：{"BehaviourOperateDTO":[...]}
 */
public class BehaviourOperateDTOList {
	private List<BehaviourOperateDTO> BehaviourOperateDTO;

	public void setBehaviourOperateDTO(List<BehaviourOperateDTO> list) {
		BehaviourOperateDTO = list;
	}
}
