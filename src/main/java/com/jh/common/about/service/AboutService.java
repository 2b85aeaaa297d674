/*
 * Talks to the app-management services for the about screen: it checks for a new version, submits
 * user feedback and fetches share content. Each call builds a URL from an AddressConfig base
 * address plus a service path. It takes the web client from ContextDTO, or creates a new
 * JHHttpClient when ContextDTO throws UnInitiateException, sets the same two timeouts and sends
 * the Gson-formatted request body. setUserFeed builds the feedback bean and hands it to
 * sendFeedBack, and getShareContent delegates to getAppShareContent.
 */
package com.jh.common.about.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jh.common.about.view.ShareReq;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.AppFeedbackDTO;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.FeedBackDTOSend;
import com.jh.common.bean.UpdateReponse;
import com.jh.common.bean.UpdateReq;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;
import com.jh.util.LogUtil;

public class AboutService {
	public UpdateReponse getVersion(UpdateReq reqInfo){
		String url = AddressConfig.getInstance().getAPPAddress() +"Pelmedor.AMP.App.BP.AppManagerBP.svc/CheckUpdateApp";
		JHHttpClient client = null;
		try {
			client = ContextDTO.getWebClient();
		} catch (ContextDTO.UnInitiateException e) {
			client = new JHHttpClient();
		}
		client.setConnectTimeout(30000);
		client.setReadTimeout(90000);
		// Neither the request nor the parse is wrapped in a try, so anything they throw reaches
		// the caller.
		String jsonStr = client.request(url,  GsonUtil.format(reqInfo));
		return GsonUtil.parseMessage(jsonStr, UpdateReponse.class);
	}
	

	
	/**
	 * Fills the feedback bean from the logged-in user in ContextDTO and the app identity in
	 * AppSystem, then sends it. It returns msg, which is never assigned here, so the result is
	 * always null whatever the server replies.
	 */
	public String setUserFeed(String content) {
		String msg = null;
		AppFeedbackDTO appFeedbackDTO = new AppFeedbackDTO();
		appFeedbackDTO.setUserId(ContextDTO.getUserId());
		appFeedbackDTO.setUserName(ContextDTO.getUserName());
		appFeedbackDTO.setDescription(content);	
		appFeedbackDTO.setPhone(ContextDTO.getUserName());
		appFeedbackDTO.setEmail("");	
		appFeedbackDTO.setIM("");
		appFeedbackDTO.setAppId(AppSystem.getInstance().getAppId());
		appFeedbackDTO.setAppPackageId(AppSystem.getInstance().getAppPackageId());
		appFeedbackDTO.setPhoneModel(Build.VERSION.RELEASE);
		appFeedbackDTO.setPhoneOS("android");
		appFeedbackDTO.setProcessState("0");
		try {
			Context context = AppSystem.getInstance().getContext();
			PackageInfo pInfo;
			// If the package lookup fails, the client version stays unset and the feedback is
			// still sent.
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appFeedbackDTO.setClientVersion(pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		sendFeedBack(appFeedbackDTO);
		return msg;
	}
	
	/**
	 * 获取分享内容，url 参数未使用
	 */
	public String getShareContent(String url,ShareReq reqInfo){
		return getAppShareContent(reqInfo);
	}


	
	private String sendFeedBack(AppFeedbackDTO appFeedbackDTO) {
		String url=AddressConfig.getInstance().getCBCAddress()+ "Pelmedor.AMP.App.SV.AppFeedbackSV.svc/SubmitAppFeekback";
		FeedBackDTOSend feedBackDTOSend = new FeedBackDTOSend();
		// The service receives the feedback wrapped in a FeedBackDTOSend rather than as the bare
		// bean.
		feedBackDTOSend.setFeedback(appFeedbackDTO);
		JHHttpClient client = null;
		try {
			client = ContextDTO.getWebClient();
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
			client = new JHHttpClient();
		}
		client.setConnectTimeout(30000);
		client.setReadTimeout(90000);
		return client.request(url,  GsonUtil.format(feedBackDTOSend));
	}

	/**
	 * 获取应用分享内容
	 */
	private String getAppShareContent(ShareReq reqInfo){
		String url = AddressConfig.getInstance().getAPPAddress() +"Pelmedor.AMP.App.BP.AppManagerBP.svc/GetAppShareContentInfos";
		JHHttpClient client = null;
		String jsonStr = null;
		try {
			client = ContextDTO.getWebClient();
		} catch (ContextDTO.UnInitiateException e) {
			client = new JHHttpClient();
			e.printStackTrace();
		}
		client.setConnectTimeout(30000);
		client.setReadTimeout(90000);
		try{
			LogUtil.println("serviceUrl:"+url);
			LogUtil.println("reqInfo:"+GsonUtil.format(reqInfo));
			// Failures during the request are printed and swallowed, and jsonStr stays null as the
			// returned value.
			jsonStr = client.request(url, GsonUtil.format(reqInfo));
			LogUtil.println("result:"+jsonStr);
		}catch (Exception  e) {
			e.printStackTrace();
		}
		
		return jsonStr;
	}
	

}
