/*
 * Hosts one ad as either a full image background or a list of clickable text rows, and tells
 * callers when the ad has been shown. FillDataByFirstPage decodes an image file, slides the view
 * in, and fires AdvertiseShow once the animation ends. FillDataByContentPage rebuilds the rows in
 * the inflated container and fires AdvertiseShow when at least one row was added. The stored
 * single ad and ad list are what later browse and click reports send to AdvertiseOperateManager,
 * and listenAdsInscreen triggers a type 2 load once the view reaches the screen.
 */
package com.jh.advertisement.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.advertisement.animation.AdvertisetiseAnimationFactory;
import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.advertisement.manager.AdvertiseLoadManager;
import com.jh.advertisement.manager.AdvertiseOperateManager;
import com.jh.advertisement.util.AdvertisementUtils;

import java.io.File;
import java.util.List;

public class AdvertisementView extends RelativeLayout {

	/**
	 * Set together with position through setAdvertiseShow; position is only handed back in each
	 * showing callback.
	 */
	protected AdvertiseShow advertiseShow;
	/**
	 * Stored by FillDataByFirstPage and used by the browse and click overloads that take no ad.
	 */
	protected AdvertiseResponseDTO advertisebean;
	/**
	 * Stored by FillDataByContentPage and reported by browseAdvertise when number is nonzero.
	 */
	protected List<AdvertiseResponseDTO> advertisementInfos;
	protected int position;

	private Context context;
	private LayoutInflater inflater;
	private View layout;
	/**
	 * AdvertisementView进入屏幕的动画效果
	 */
	private Animation animation;
	/**
	 * Passed to the animation factory together with the screen width when the first-page ad slides
	 * in.
	 */
	private int duration = 50;
	/**
	 * 容纳内容页文本广告的容器
	 */
	private LinearLayout adsContainerLL;
	private AdvertiseClick advertiseClick;

	public AdvertisementView(Context context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		initView();
	}

	public AdvertisementView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = LayoutInflater.from(context);
		initView();
	}

	public AdvertisementView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		inflater = LayoutInflater.from(context);
		initView();
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		layout = inflater.inflate(R.layout.advertisement_view, this, true);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		adsContainerLL = (LinearLayout) findViewById(R.id.adsitem_container_ll);
	}

	/**
	 * 填充图片广告数据
	 * 
	 * @param advertisebean
	 *            广告数据
	 * @param sdcardLocation
	 *            图片存储地址
	 */
	public void FillDataByFirstPage(AdvertiseResponseDTO advertisebean,
			String sdcardLocation) {
		this.advertisebean = advertisebean;

		File file = new File(sdcardLocation);
		// The ad is stored before these checks, so if the file is missing, empty or cannot be
		// decoded, nothing is drawn and no show callback fires, but later browse and click calls
		// still report that ad.
		if (file == null || !file.exists() || file.length() <= 0) {
			return;
		}
		Bitmap bm = BitmapFactory.decodeFile(sdcardLocation);

		if (bm == null) {
			return;
		}
		BitmapDrawable bd = new BitmapDrawable(bm);
		this.setBackgroundDrawable(bd);
		int screenWidth = AdvertisementUtils.getScreenWidth(context);
		// Made visible before the animation starts; the show callback waits until onAnimationEnd.
		this.setVisibility(View.VISIBLE);
		animation = AdvertisetiseAnimationFactory
				.createTranslateAnimation(duration, 0, screenWidth, 0.0F, 0.0F, 0.0F);
		setAnimationListener(animation);
		this.startAnimation(animation);

	}

	/**
	 * 填充广告数据
	 * 
	 * @param advertisementInfos
	 *            所有广告数据
	 */
	public void FillDataByContentPage(
			List<AdvertiseResponseDTO> advertisementInfos) {
		// The list must not be null; old rows are removed first, so repeated calls replace the
		// rows instead of adding more.
		this.advertisementInfos = advertisementInfos;
		clearOldAdvertiseView();
		for (int i = 0; i < advertisementInfos.size(); i++) {
			final AdvertiseResponseDTO adsResponseDTO = advertisementInfos
					.get(i);
			AdvertisementItemView adsItemView = new AdvertisementItemView(
					context);
			// Entries with empty content get no row, so they cannot be clicked and do not count
			// toward the show check, yet they stay in advertisementInfos for browse reports.
			if (!TextUtils.isEmpty(adsResponseDTO.getContent())) {
				// 设置广告文字(标题)
				adsItemView.setAdvertiseTitle(adsResponseDTO.getContent());

				TextView advertiseTV = (TextView) adsItemView
						.findViewById(R.id.advertise_tv);
				// 添加点击事件
				advertiseTV.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 由调用者自主决定函数行为
						if (advertiseClick != null) {
							advertiseClick.advertiseOnClick(adsResponseDTO,
									2);
						} else {
							clickAdvertise(adsResponseDTO,
									2);
						}
					}
				});
				adsContainerLL.addView(adsItemView);
			}
		}
		// 广告开始展示
		if (advertiseShow != null && adsContainerLL != null
				&& adsContainerLL.getChildCount() > 0) {
			advertiseShow.advertiseShowing(this, position);
		}
	}

	/**
	 * 设置动画监听器，动画结束后通知广告展示
	 */
	private void setAnimationListener(Animation translateAnimation) {
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (advertiseShow != null) {
					advertiseShow.advertiseShowing(AdvertisementView.this,
							position);
				}
			}
		});
	}

	/**
	 * 设置广告展示回调及位置
	 * 
	 * @param advertiseShow
	 * @param position
	 */
	public void setAdvertiseShow(AdvertiseShow advertiseShow, int position) {
		this.advertiseShow = advertiseShow;
		this.position = position;
	}

	// 开始加载广告数据
	public void startLoadAdvertise(int type) {
		AdvertiseLoadManager.loadAdvertise(context, type);
	}

	// 开始监听广告视图是否在屏幕中
	public void listenAdsInscreen() {
		// The listener runs on every pre-draw pass until the view is on screen, then removes
		// itself, so the type 2 load is issued once.
		if (AdvertisementUtils.isViewInScreen(this)) {
			startLoadAdvertise(2);
		} else {
			getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							if (AdvertisementUtils
									.isViewInScreen(AdvertisementView.this)) {
								startLoadAdvertise(2);
								getViewTreeObserver().removeOnPreDrawListener(
										this);
							}
							return true;
						}
					});
		}
	}

	// 广告被浏览
	public void browseAdvertise(int type) {
		if (advertisebean != null) {
			// Skipped when no single ad is stored, because number 0 routes the report to that ad.
			browseAdvertise(type, 0);
		}
	}

	// 广告被浏览
	public void browseAdvertise(int type, int number) {
		// A number of 0 reports the stored single ad; any other value reports the stored list.
		if (number == 0) {
			AdvertiseOperateManager.getInstance().browseAdvertise(context,
					advertisebean, type);
		} else {
			AdvertiseOperateManager.getInstance().browseAdvertise(context,
					advertisementInfos, type);
		}
	}

	// 广告被点击
	public void clickAdvertise(int type) {
		clickAdvertise(advertisebean, type);
	}

	// 广告被点击
	public void clickAdvertise(AdvertiseResponseDTO advertisebean, int type) {
		if (advertisebean != null) {
			AdvertiseOperateManager.getInstance().clickAdvertise(context,
					advertisebean, type);
		}
	}

	/**
	 * 回调函数 由调用者设置点击事件
	 * 
	 */
	public static interface AdvertiseClick {
		public void advertiseOnClick(AdvertiseResponseDTO adsResponseDTO,
				int type);
	}

	/**
	 * 回调函数 广告展示时通知调用者
	 */
	public static interface AdvertiseShow {
		public void advertiseShowing(AdvertisementView advertisementView,
				int position);
	}

	public AdvertiseClick getAdvertiseClick() {
		return advertiseClick;
	}

	/**
	 * 设置广告点击回调函数
	 * 
	 * @param advertiseClick
	 */
	public void setAdvertiseClick(AdvertiseClick advertiseClick) {
		this.advertiseClick = advertiseClick;
	}

	/**
	 * 清除旧的广告数据
	 */
	public void clearOldAdvertiseView() {
		if (adsContainerLL != null) {
			adsContainerLL.removeAllViews();
		}
	}
}
