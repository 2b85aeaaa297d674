/*
 * Specializes AdvertisementView for ads that belong to one author: browse and click reports go to
 * AdvertiseOperateManager together with the authorId, and loads go to AdvertiseLoadManager with a
 * caller-supplied position. A first-page image becomes the background with no slide-in animation,
 * and the show callback fires right away. listenAdsInscreen loads at once if the view is on
 * screen; otherwise it checks the view's screen position on each pre-draw pass.
 */
package com.jh.advertisement.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.advertisement.manager.AdvertiseLoadManager;
import com.jh.advertisement.manager.AdvertiseOperateManager;
import com.jh.advertisement.util.AdvertisementUtils;
import com.jh.util.LogUtil;

import java.io.File;

public class AdsViewForIndieApp extends AdvertisementView {

	/**
	 * Sent with every browse and click report, and null until setAuthorId is called, so set it
	 * before the ad can be browsed or clicked.
	 */
	private String authorId; // 广告所属的作者id
	private Context context;

	public AdsViewForIndieApp(Context context) {
		super(context);
		this.context = context;
	}

	public AdsViewForIndieApp(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public AdsViewForIndieApp(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	@Override
	public void browseAdvertise(int type) {

		// Types 0 and 1 report the single ad stored by FillDataByFirstPage and are skipped when it
		// is null; type 2 reports the list stored by FillDataByContentPage; other types report
		// nothing.
		switch (type) {
		case 0:
			if (advertisebean != null) {
				AdvertiseOperateManager.getInstance().browseAdvertise(context,
						advertisebean, 0, authorId);
			}
			break;
		case 1:
			if (advertisebean != null) {
				AdvertiseOperateManager.getInstance().browseAdvertise(context,
						advertisebean, 1, authorId);
			}
			break;
		case 2:
			AdvertiseOperateManager.getInstance().browseAdvertise(context,
					advertisementInfos, 2, authorId);
			break;
		}

	}

	@Override
	public void clickAdvertise(AdvertiseResponseDTO adsResponseDTO, int type) {

		if (adsResponseDTO != null) {
			AdvertiseOperateManager.getInstance().clickAdvertise(context,
					adsResponseDTO, type, authorId);
		}

	}

	public void startLoadAdvertise(int type, int position) {
		AdvertiseLoadManager.loadAdvertise(context, type, position);
	}

	@Override
	public void FillDataByFirstPage(AdvertiseResponseDTO advertisebean,
			String sdcardLocation) {
		this.advertisebean = advertisebean;
		File file = new File(sdcardLocation);
		if (file == null || !file.exists() || file.length() <= 0) {
			return;
		}
		Bitmap bm = BitmapFactory.decodeFile(sdcardLocation);
		if (bm == null) {
			return;
		}
		BitmapDrawable bd = new BitmapDrawable(bm);
		this.setBackgroundDrawable(bd);

		if (advertiseShow != null) {
			advertiseShow.advertiseShowing(this, position);
		}
	}

	public void listenAdsInscreen(final int position) {
		if (AdvertisementUtils.isViewInScreen(this)) {

			startLoadAdvertise(2, position);
			LogUtil.newInstance(context).error("AdvertisementView",
					"AdsCommonData.DetailsPage First Download position="+position);
		} else {
			getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							int[] location = new int[2];
							getLocationOnScreen(location);
							int left = location[0];
							int top = location[1];
							int screenWidth = AdvertisementUtils
									.getScreenWidth(context);
							int screenHeight = AdvertisementUtils
									.getScreenHeight(context);
							// Only the left edge is checked against both bounds and the top only
							// against the bottom, so a view above the screen still counts as in
							// range; on a 1080 by 1920 screen, left 200 and top 300 start the load
							// and drop the listener.
							if (left >= 0 && left <= screenWidth
									&& top <= screenHeight) {
								startLoadAdvertise(2,
										position);
								LogUtil.newInstance(context).error(
										"AdvertisementView",
										"AdsCommonData.DetailsPage Download position="+position);
								getViewTreeObserver().removeOnPreDrawListener(
										this);
							}else if(left<=-screenWidth/2||left>=screenWidth/2){
								//不在屏幕范围内
								LogUtil.newInstance(context).error(
										"AdvertisementView",
										"取消监听 position="+position);
								// Reached when out of range with the left edge at least half a
								// screen width from zero: with width 1080, left -600 is at most
								// -540, so listening stops with no load, while left -300 matches
								// neither branch and is checked again next pass.
								getViewTreeObserver().removeOnPreDrawListener(
										this);
							}

							return true;
						}

					});
		}
	}
}
