/*
 * Callback a content page implements to receive the loaded text-ad list, or an error message.
 */
package com.jh.advertisement.manager;

import com.jh.advertisement.bean.AdvertiseResponseDTO;

import java.util.List;

/**
 * 内容页文字广告加载——界面回调（在主线程）
 */
public interface IAdsContentPageCallBack {

	/**
	 * @param position 加载时给出的位置，未给出时为 -1
	 */
	void loadAdsSuccess(List<AdvertiseResponseDTO> advertiseList, int position);

	void loadAdsFailed(String errMsg);
}
