package com.jh.advertisement.common;

import com.jh.common.app.application.AddressConfig;

/**
 * 广告服务地址（ipfile.xml 的 Advertisement，以 / 结尾）
 */
public interface HttpUtil {
	// 加载广告
	String ADVERTISEMENT_SERVER_URL = AddressConfig.getInstance().getAddress("Advertisement")
			+ "Pelmedor.AMP.ADM.SV.AdvertiseSV.svc/GetAdvertisement";
	// 上传广告的曝光、点击
	String ADVERTISEMENT_SUBMIT_URL = AddressConfig.getInstance().getAddress("Advertisement")
			+ "Pelmedor.AMP.ADM.SV.AdvertiseSV.svc/SubmitAdvertisement";
}
