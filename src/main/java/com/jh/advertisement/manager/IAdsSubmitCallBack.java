package com.jh.advertisement.manager;

/**
* 静默广告上传——界面回调
*
*/
public interface IAdsSubmitCallBack {

    /**
     * 静默广告上传——成功
     * @param adId   广告ID
     */
    void loadAdsSuccess(String adId);

    /**
     * 静默广告上传——失败
     * @param errMsg   错误提示
     */
    void loadAdsFailed(String errMsg);
}
