/*
 * Singleton relay that delivers first-page image-ad results to the one registered callback, always
 * on the main thread. Each notify wraps the call in a Runnable. runOnMain runs it at once when the
 * current looper is the main looper, and otherwise posts it to a new main-looper Handler.
 */
package com.jh.advertisement.manager;

import android.os.Handler;
import android.os.Looper;

import com.jh.advertisement.bean.AdvertiseResponseDTO;

/**
 * 首页图片广告加载结果的管理类
 */
public class AdsFisrtPageCallBackManager {

	private static AdsFisrtPageCallBackManager instance = new AdsFisrtPageCallBackManager();
	private IAdsFisrtPageCallBack callBack;

	private AdsFisrtPageCallBackManager() {
	}

	public static AdsFisrtPageCallBackManager getInstance() {
		return instance;
	}

	/**
	 * 只保存一个回调，传 null 即取消
	 */
	public void setCurrentActivity(IAdsFisrtPageCallBack callBack) {
		this.callBack = callBack;
	}

	public void notifyFirstPageLoadSuccess(final AdvertiseResponseDTO advertiseBean, final String sdcardPath) {
		// 图片下载的回调可能不在主线程
		runOnMain(new Runnable() {
			@Override
			public void run() {
				// The null check sits inside the Runnable, so a callback cleared between posting
				// and running is not called.
				if (callBack != null) {
					callBack.loadAdsSuccess(advertiseBean, sdcardPath);
				}
			}
		});
	}

	public void notifyFirstPageLoadFaild(final String errMsg) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.loadAdsFailed(errMsg);
				}
			}
		});
	}

	private void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
