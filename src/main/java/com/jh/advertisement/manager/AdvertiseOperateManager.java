/*
 * Turns ad views and clicks into report records and hands them to
 * AdvertiseLoadManager.sumbitAdvertise. Browse methods report with activate type 0. Click methods
 * open the ad's URL in a browser and then report with type 1. Each of these exists with and
 * without an authorId; the shorter form passes null. A single ad becomes a one-element list, while
 * a list is filtered first. Callers share one instance obtained through getInstance.
 */
package com.jh.advertisement.manager;

import android.content.Context;
import android.text.TextUtils;

import com.jh.advertisement.bean.AdsSubmitRequestDTO;
import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.advertisement.util.AdvertisementUtils;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告提交管理类
 */
public class AdvertiseOperateManager{
	private static AdvertiseOperateManager advertiseManager=new AdvertiseOperateManager();

	private AdvertiseOperateManager() {

	}

	public static AdvertiseOperateManager getInstance() {
		return advertiseManager;
	}

	/**
	 * 曝光广告
	 * 
	 * @param advertiseBean 单条广告实体类
	 */
	public void browseAdvertise(Context context,AdvertiseResponseDTO advertiseBean,int productType	) {
		// A null ad is ignored and nothing is reported.
		if (advertiseBean != null) {
			// 上传广告（激活方式 0：曝光）
			checkAndSumbitAds(context,advertiseBean,productType,null,0);
		}
	}

	/**
	 * 曝光多条广告
	 * 
	 * @param advertiselist
	 *            广告列表
	 */
	public void browseAdvertise(Context context,List<AdvertiseResponseDTO> advertiselist,int productType) {
		if (advertiselist != null && advertiselist.size() > 0) {
			// 上传广告（激活方式 0：曝光）
			checkAndSumbitAds(context,advertiselist,productType,null,0);
		}
	}

	/**
	 * 点击广告
	 * 
	 * @param advertiseBean 单条广告实体类
	 */
	public void clickAdvertise(Context context,AdvertiseResponseDTO advertiseBean,int productType) {
		// The browser is opened first, and then the click is reported with activate type 1.
		if (advertiseBean != null) {
			//跳转到浏览器
			AdvertisementUtils.gotoBrowser(context,advertiseBean.getURL());
			//请求上传广告（激活方式 1：点击）
			checkAndSumbitAds(context, advertiseBean, productType, null, 1);
		}
	}
	

	/**
	 * 曝光广告
	 * 
	 * @param advertiseBean 单条广告实体类
	 */
	public void browseAdvertise(Context context,AdvertiseResponseDTO advertiseBean,int productType,String authorId) {
		if (advertiseBean != null) {
			// 上传广告（激活方式 0：曝光）
			checkAndSumbitAds(context,advertiseBean,productType,authorId,0);
		}
	}

	/**
	 * 曝光多条广告
	 * 
	 * @param advertiselist
	 *            广告列表
	 */
	public void browseAdvertise(Context context,List<AdvertiseResponseDTO> advertiselist,int productType,String authorId) {
		if (advertiselist != null && advertiselist.size() > 0) {
			// 上传广告（激活方式 0：曝光）
			checkAndSumbitAds(context,advertiselist,productType,authorId,0);
		}
	}

	/**
	 * 点击广告
	 * 
	 * @param advertiseBean 单条广告实体类
	 */
	public void clickAdvertise(Context context,AdvertiseResponseDTO advertiseBean,int productType,String authorId) {
		if (advertiseBean != null) {
			//跳转到浏览器
			AdvertisementUtils.gotoBrowser(context,advertiseBean.getURL());
			//请求上传广告（激活方式 1：点击）
			checkAndSumbitAds(context, advertiseBean, productType, authorId, 1);
		}
	}

	/**
	 * The single-ad path does no filtering. Unlike the list path, it sends the report even when
	 * the user id, ad id or content is null or empty.
	 */
	private void checkAndSumbitAds(Context context,AdvertiseResponseDTO advertiseBean,int productType,String authorId,int activateType) {
		// 上传广告请求开始
		AdsSubmitRequestDTO adsSubmitBean = new AdsSubmitRequestDTO(
				advertiseBean.getADId(), AppSystem.getInstance().getAppId(),
				productType, ContextDTO.getUserId(),
				!ILoginService.getIntance().isUserLogin(),authorId, activateType);
		List<AdsSubmitRequestDTO> adsSubmitInfos = new ArrayList<AdsSubmitRequestDTO>();
		adsSubmitInfos.add(adsSubmitBean);
		AdvertiseLoadManager.sumbitAdvertise(context,adsSubmitInfos);
	}

	private void checkAndSumbitAds(Context context,List<AdvertiseResponseDTO> advertiselist,int productType,String authorId,int activateType) {
		// Repeats the public callers' check, so a null or empty list never reaches the loop.
		if (advertiselist==null||advertiselist.size()==0) {
			return ;
		}
		List<AdsSubmitRequestDTO> adsSubmitInfos = new ArrayList<AdsSubmitRequestDTO>();
		for (int i = 0; i < advertiselist.size(); i++) {
			// An ad is skipped when there is no user id, no ad id or empty content. For example,
			// three ads where the second has empty content produce two reports.
			if (ContextDTO.getUserId() != null
					&& advertiselist.get(i).getADId() != null
					&& !TextUtils.isEmpty(advertiselist.get(i).getContent())) {
				// The app id, user id and login state are read again for each ad that passes the
				// check.
				AdsSubmitRequestDTO adsSubmitBean = new AdsSubmitRequestDTO(
						advertiselist.get(i).getADId(), AppSystem.getInstance()
								.getAppId(), productType,
						ContextDTO.getUserId(),
						!ILoginService.getIntance().isUserLogin(), authorId,activateType);
				adsSubmitInfos.add(adsSubmitBean);
			}
		}
		// If every ad was filtered out, no request is made and no callback follows.
		if (adsSubmitInfos.size() > 0) {
			AdvertiseLoadManager.sumbitAdvertise(context, adsSubmitInfos);
		}
	}
}
