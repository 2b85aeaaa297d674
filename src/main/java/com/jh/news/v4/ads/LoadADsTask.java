/*
 * Requests carousel ads with product type 1 for the current app and user and trims them to count.
 * On success it stores them in ADsArrangementManager and then notifies the optional ITurnADsLoad
 * listener. On failure it only notifies the listener.
 */
package com.jh.news.v4.ads;

import com.jh.advertisement.bean.AdvertiseRequest;
import com.jh.advertisement.bean.AdvertiseRequestDTO;
import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.advertisement.webservice.AdvertisementImpl;
import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.exception.JHException;
import com.jh.net.NetStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 取首页轮播广告 (广告类型 1), 至多 count 条, 交给 ADsArrangementManager 分给各栏目.
 */
public class LoadADsTask extends BaseTask {
	private int count;
	private ITurnADsLoad turnADsLoad;
	private List<AdvertiseResponseDTO> ads;

	public LoadADsTask(int count) {
		this.count = count;
	}

	public void setTurnADsLoad(ITurnADsLoad turnADsLoad) {
		this.turnADsLoad = turnADsLoad;
	}

	@Override
	public void doTask() throws JHException {
		if (!NetStatus.hasNet(AppSystem.getInstance().getContext())) {
			throw new JHException("no net");
		}
		AdvertiseRequestDTO dto = new AdvertiseRequestDTO();
		dto.setAppId(AppSystem.getInstance().getAppId());
		dto.setUserId(ContextDTO.getUserId());
		dto.setProductType(1);
		// The request is marked anonymous when no user is logged in.
		dto.setIsAnon(!ILoginService.getIntance().isUserLogin());
		AdvertiseRequest request = new AdvertiseRequest();
		request.setDto(dto);
		ads = new AdvertisementImpl().getLoadingAdvertisement(request);
		// A null or empty answer throws, in the same way as a missing network.
		if (ads == null || ads.size() == 0) {
			throw new JHException("no ads");
		}
		if (ads.size() > count) {
			// Copies the first count ads, so the kept list is not a view of the full one: 5 ads
			// with count 3 keep the first 3.
			ads = new ArrayList<AdvertiseResponseDTO>(ads.subList(0, count));
		}
	}

	@Override
	public void success() {
		// Stored before the callback runs, so the listener can read the new ads from the manager.
		ADsArrangementManager.getInstance().setTurnADs(ads);
		if (turnADsLoad != null) {
			turnADsLoad.LoadADsSuccess();
		}
	}

	@Override
	public void fail(String errorMessage) {
		if (turnADsLoad != null) {
			turnADsLoad.LoadADsFailed();
		}
	}
}
