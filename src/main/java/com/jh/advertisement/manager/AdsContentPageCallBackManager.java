/*
 * Singleton relay that forwards content-page text-ad results to the single registered callback.
 * Each notify call does nothing while no callback is set. Unlike the first-page manager, it calls
 * the callback directly on the thread that notified it.
 */
package com.jh.advertisement.manager;

import com.jh.advertisement.bean.AdvertiseResponseDTO;

import java.util.List;

/**
 * 内容页文字广告加载结果的管理类
 */
public class AdsContentPageCallBackManager {

	/**
	 * Created eagerly, so getInstance never returns null.
	 */
	private static AdsContentPageCallBackManager instance = new AdsContentPageCallBackManager();
	private IAdsContentPageCallBack callBack;

	private AdsContentPageCallBackManager() {
	}

	public static AdsContentPageCallBackManager getInstance() {
		return instance;
	}

	/**
	 * 只保存一个回调，传 null 即取消
	 */
	public void setCurrentActivity(IAdsContentPageCallBack callBack) {
		this.callBack = callBack;
	}

	public void notifyContentPageLoadSuccess(List<AdvertiseResponseDTO> advertiseList, int position) {
		if (callBack != null) {
			callBack.loadAdsSuccess(advertiseList, position);
		}
	}

	public void notifyContentPageLoadFaild(String errMsg) {
		if (callBack != null) {
			callBack.loadAdsFailed(errMsg);
		}
	}
}
