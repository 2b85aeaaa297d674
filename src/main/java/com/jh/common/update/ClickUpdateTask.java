/*
 * Background task that asks AboutService for the latest version of this app and keeps the reply.
 * doTask first fetches into updateinfo and then sets the flag that hasUpdate returns. hasUpdate
 * and getUpdateinfo therefore only carry results after doTask has run. Subclasses tighten the
 * decision by overriding shouldUpdate.
 */
package com.jh.common.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jh.app.util.BaseTask;
import com.jh.common.about.service.AboutService;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.UpdateReponse;
import com.jh.common.bean.UpdateReq;
import com.jh.exception.JHException;

public class ClickUpdateTask extends BaseTask {
	private boolean hasNotify = false;
	protected UpdateReponse updateinfo = null;
	@Override
	public Context getContext() {
		return context;
	}
	protected Context context;


	public ClickUpdateTask(Context context) {
		this.context = context;
	}
	@Override
	public void success() {


	}

	public UpdateReponse getUpdateinfo() {
		return updateinfo;
	}

	@Override
	public void fail(String error) {

	}
	
	public boolean hasUpdate() {
		return hasNotify;
	}
	
	protected boolean shouldUpdate() {
		// A reply counts as an update when it is present, marked successful and names a new
		// version; the download URL is not checked here.
		if (updateinfo!=null&&updateinfo.isIsSuccess()&&updateinfo.getNewVersion()!=null) {
			return true;
		}
		return false;
	}

	private UpdateReponse getUpdate() {
		UpdateReq requset = new UpdateReq();
		AppSystem appSystem = AppSystem.getInstance();
		String aid = appSystem.getAppId();
		requset.setAppId(aid);
		requset.setHostType(String.valueOf(1));
		PackageManager pManager = context.getPackageManager();
		try {
			PackageInfo info = pManager.getPackageInfo(
					context.getPackageName(), 0);
			// The installed versionCode is sent as a string; if the package lookup fails, the
			// request goes out without a current version.
			requset.setCurrentVersion(info.versionCode + "");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return new AboutService().getVersion(requset);
	}

	@Override
	public void doTask() throws JHException {
		updateinfo=getUpdate();
		hasNotify=shouldUpdate();
	}
}
