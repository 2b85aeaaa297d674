/*
 * A single shared instance that passes the result of an ad submission to the IAdsSubmitCallBack
 * registered most recently through setCurrentActivity.
 */
package com.jh.advertisement.manager;

/**
 *
 * 上传广告的管理类
 *
 */
public class AdsSubmitResultCallBackManager {

    private static AdsSubmitResultCallBackManager instance = new AdsSubmitResultCallBackManager();
    private IAdsSubmitCallBack submitCallBack;

    /**
     * Replaces any earlier callback. Passing null stops all further notifications.
     */
    public void setCurrentActivity(IAdsSubmitCallBack submitCallBack) {
        this.submitCallBack = submitCallBack;
    }

    private AdsSubmitResultCallBackManager() {

    }

    public static AdsSubmitResultCallBackManager getInstance() {
        return instance;
    }

    public void notifyAdsSubmitSuccess(String adId){
        // When no callback is registered, the notification is silently dropped.
        if(submitCallBack != null){
            submitCallBack.loadAdsSuccess(adId);
        }
    }

    public void notifyAdsSubmitFaild(String errMsg){
        if(submitCallBack != null){
            submitCallBack.loadAdsFailed(errMsg);
        }
    }
}
