/*
 * Fetches ads from the server and reports ad activity back to it. Each call first checks for a
 * network, then runs a BaseTask on a BaseExcutor: doTask makes the web call and success handles
 * the stored result. For type 0 the first ad's image is taken from the file cache or downloaded
 * before AdsFisrtPageCallBackManager is told. For type 2 the whole list goes to
 * AdsContentPageCallBackManager along with the caller's position. Submissions show a gold toast
 * when coins were earned, and they notify AdsSubmitResultCallBackManager in one narrow case.
 */
package com.jh.advertisement.manager;

import android.content.Context;

import com.jh.advertisement.bean.AdsSubmitRequest;
import com.jh.advertisement.bean.AdsSubmitRequestDTO;
import com.jh.advertisement.bean.AdsSubmitResponseDTO;
import com.jh.advertisement.bean.AdvertiseRequest;
import com.jh.advertisement.bean.AdvertiseRequestDTO;
import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.advertisement.util.AdvertisementUtils;
import com.jh.advertisement.view.GoldToast;
import com.jh.advertisement.webservice.AdvertisementImpl;
import com.jh.app.util.BaseExcutor;
import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.cache.FileCache;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.login.ILoginService;
import com.jh.exception.JHException;
import com.jh.net.NetStatus;
import com.jh.util.LogUtil;

import java.io.File;
import java.util.List;

/**
 * 静默广告的管理类
 */
public class AdvertiseLoadManager {

	/**
	 * Uses -1 as the position. The value is only forwarded to content-page listeners.
	 */
	public static void loadAdvertise(Context context, int type) {
		loadAdvertise(context, type, -1);
	}

	public static void loadAdvertise(final Context context, final int type,
			final int position) {
		// With no network nothing is requested, and neither a success nor a failure callback
		// reaches first-page or content-page listeners.
		if (!NetStatus.hasNet(context)) {
			LogUtil.newInstance(context).error("AdvertiseLoadManager",
					"没有网络，无法加载广告");
			return;
		}
		BaseTask loadAdvertiseInfosTask = new BaseTask() {
			// Holds the server's list so that success can read it after doTask has filled it in.
			List<AdvertiseResponseDTO> result;

			@Override
			public void doTask() throws JHException {
				// 向后台请求数据
				AdvertisementImpl service = new AdvertisementImpl();
				AdvertiseRequest request = new AdvertiseRequest();
				AdvertiseRequestDTO advertisementDTO = new AdvertiseRequestDTO();
				// The request names the app, the current user, the page type, and whether the user
				// is anonymous, meaning not logged in.
				advertisementDTO.setAppId(AppSystem.getInstance().getAppId());
				advertisementDTO.setUserId(ContextDTO.getUserId());
				advertisementDTO.setProductType(type);
				advertisementDTO
						.setIsAnon(!ILoginService.getIntance().isUserLogin());
				request.setDto(advertisementDTO);
				result = service.getLoadingAdvertisement(request);
			}

			@Override
			public void fail(String errorMessage) {
				super.fail(errorMessage);
			}

			@Override
			public void success() {
				super.success();

				// A null or empty answer goes to fail and to that page's failure callback. Types
				// other than 0 and 2 only get the log entry.
				if (result == null || result.size() == 0) {
					// 服务器返回值为空
					fail("获取广告数据为空");
					LogUtil.newInstance(context).error("AdvertiseLoadManager",
							"获取广告数据为空");
					if (type == 0) {
						// 首页
						AdsFisrtPageCallBackManager.getInstance()
								.notifyFirstPageLoadFaild("获取广告数据为空");
					} else if (type == 2) {
						// 内容页
						AdsContentPageCallBackManager.getInstance()
								.notifyContentPageLoadFaild("获取广告数据为空");
					}
					return;
				}

				// Any type other than 0 or 2 falls through the switch and no callback fires.
				switch (type) {
				case 0:
					// 首页
					AdvertiseResponseDTO advertiseBean = result.get(0);
					LogUtil.newInstance(context).error("advertiseBean",
							"ImageUrl=" + advertiseBean.getImageUrl());
					LogUtil.newInstance(context).error("advertiseBean",
							"ADId=" + advertiseBean.getADId());
					LogUtil.newInstance(context).error("advertiseBean",
							"content=" + advertiseBean.getContent());
					LogUtil.newInstance(context).error("advertiseBean",
							"Url=" + advertiseBean.getURL());
					String imageUrl = advertiseBean.getImageUrl();
					// An empty or null URL, or the literal text "null", counts as no image. In
					// that case no first-page callback fires at all.
					if (imageUrl != null && imageUrl.length() > 0
							&& !imageUrl.equals("null")) {
						FileCache fileCache = new FileCache();
						// The local path is computed from the image URL. If an image is already
						// cached there, the download is skipped and success is reported right
						// away.
						String saveLocation = fileCache
								.getLocalFileAbsoluteName(imageUrl,
										FileCache.FileEnum.IMAGE);
						// 判断图片缓存
						if (AdvertisementUtils.hasImageCache(saveLocation)) {
							AdsFisrtPageCallBackManager
									.getInstance()
									.notifyFirstPageLoadSuccess(advertiseBean,
											saveLocation);
						} else {
							loadAdvertiseImage(context, advertiseBean,
									imageUrl, saveLocation);
						}
					}
					break;
				case 2:
					// 内容页
					AdsContentPageCallBackManager.getInstance()
							.notifyContentPageLoadSuccess(result, position);
					break;
				}
			}
		};
		BaseExcutor excutor = new BaseExcutor(loadAdvertiseInfosTask);
		excutor.execute(null);
	}

	/**
	 * 上传广告
	 * 
	 * @param adsSubmitInfos 广告信息列表
	 */
	public static void sumbitAdvertise(final Context context,
			final List<AdsSubmitRequestDTO> adsSubmitInfos) {
		// As with loading, no network means no request and no callback.
		if (!NetStatus.hasNet(context)) {
			LogUtil.newInstance(context).error("AdvertiseLoadManager", "没有网络");
			return;
		}
		BaseTask submitAdvertiseTask = new BaseTask() {
			AdsSubmitResponseDTO result;

			@Override
			public void doTask() throws JHException {
				AdvertisementImpl service = new AdvertisementImpl();
				AdsSubmitRequest request = new AdsSubmitRequest();
				request.setDtos(adsSubmitInfos);
				result = service.submitAdvertisement(request);
			}

			@Override
			public void fail(String errorMessage) {
				super.fail(errorMessage);
			}

			@Override
			public void success() {
				super.success();
				// A null result, or an empty or null list of reports, ends in fail and a log
				// entry. AdsSubmitResultCallBackManager is not notified in that case.
				if (result == null || adsSubmitInfos == null
						|| adsSubmitInfos.size() == 0) {
					fail("获取提交广告信息失败");
					LogUtil.newInstance(context).error("AdvertiseLoadManager",
							"获取提交广告信息失败");
					return;
				}
				// 判断是否获取到金币
				if (result.getGoldNum() > 0) {
					GoldToast
							.getInstance(context.getApplicationContext())
							.setGoldNum(result.getGoldNum()).show();
				} else {
					LogUtil.newInstance(context).error("AdvertiseLoadManager",
							"提交的广告均无效");
				}

				// Success is only reported when the server marks the first entry true and the
				// first report has product type 1 and activate type 0. For example, a single
				// exposure of a type-1 ad with IsSucess [true] notifies with that ad's id, but a
				// click (activate type 1) never does.
				if (result.getIsSucess() != null
						&& result.getIsSucess().get(0)
						&& adsSubmitInfos.get(0).getProductType() == 1
						&& adsSubmitInfos.get(0).getActivateType() == 0) {
					AdsSubmitResultCallBackManager.getInstance()
							.notifyAdsSubmitSuccess(adsSubmitInfos.get(0).getADId());

				}
			}
		};
		BaseExcutor excutor = new BaseExcutor(submitAdvertiseTask);
		excutor.execute(null);
	}

	/**
	 * 加载广告图片
	 * 
	 * @param context
	 * @param advertiseBean
	 * @param imageUrl
	 * @param saveLocation
	 */
	protected static void loadAdvertiseImage(final Context context,
			final AdvertiseResponseDTO advertiseBean, String imageUrl,
			String saveLocation) {
		// Without a network only a line is printed. The first-page failure callback is not called.
		if (!NetStatus.hasNet(context)) {
			LogUtil.println("没有网络，无法加载广告");
			return;
		}

		DownloadListener downLoadListener = new DownloadListener() {

			@Override
			public void setDownloadedSize(float downloadedSize) {
			}

			@Override
			public void setDownAllSize(float downLoadAllSize) {
			}

			@Override
			public void success(String srcUrl, String saveLocation) {
				File newImage = new File(saveLocation);
				// Even after a reported success, a file that is missing or empty is treated as a
				// failed download.
				if (newImage != null && newImage.exists()
						&& newImage.length() > 0) {
					AdsFisrtPageCallBackManager.getInstance()
							.notifyFirstPageLoadSuccess(advertiseBean,
									saveLocation);
				} else {
					AdsFisrtPageCallBackManager.getInstance()
							.notifyFirstPageLoadFaild("广告图片下载失败");
				}
			}

			@Override
			public void failed(String srcUrl, Exception e) {
				AdsFisrtPageCallBackManager.getInstance().notifyFirstPageLoadFaild("广告图片下载过程中失败");
			}

		};
		// A new download queue is created on every call.
		DownloadService.newDownLoadQueue(5).executeDownloadTask(imageUrl, saveLocation,
				downLoadListener);
	}

}
