package com.jh.advertisement.manager;

import com.jh.advertisement.bean.AdvertiseResponseDTO;

/**
 * 首页图片广告加载——界面回调（在主线程）
 */
public interface IAdsFisrtPageCallBack {

	/**
	 * @param advertiseBean 广告
	 * @param sdcardPath    已下载的广告图片
	 */
	void loadAdsSuccess(AdvertiseResponseDTO advertiseBean, String sdcardPath);

	/**
	 * Only the callback currently set in the manager receives this.
	 */
	void loadAdsFailed(String errMsg);
}
