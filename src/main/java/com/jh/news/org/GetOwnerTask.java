/*
 * Looks up the organization that owns the app and hands its details to an IGetOrgInfo callback.
 * doTask first asks the app manager service for the owner type and owner id. It then queries one
 * of two organization services, parses the reply into orgInfo and rewrites a relative logo into a
 * thumbnail URL. success and fail then report the outcome to the callback.
 */
package com.jh.news.org;

import android.text.TextUtils;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.news.R;
import com.jh.util.GsonUtil;

/**
 * 获取owner
 */
public class GetOwnerTask extends BaseActivityTask {

	private IGetOrgInfo callBack;

	private String orgString = null;
	private OrgInfoDto orgInfo;

	public GetOwnerTask(BaseActivity activity, IGetOrgInfo callBack) {
		// The string resource is passed to the base task as its progress message.
		super(activity, activity.getString(R.string.get_fabu_infoing));
		this.callBack = callBack;

	}

	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient httpClient = ContextDTO.getWebClient();
			String requestUrl = AddressConfig.getInstance().getAPPAddress() + "/Pelmedor.AMP.App.SV.AppManagerSV.svc/GetAppOwnerType";
			String requestData = "{\"appId\":\"" + AppSystem.getInstance().getAppId() + "\"}";

			String result = httpClient.request(requestUrl, requestData);
			// An empty reply is thrown here but caught by the outer catch, which rethrows a
			// JHException without this message.
			if (TextUtils.isEmpty(result)) {
				throw new JHException( "获取失败");
			}
			AppIdOwnerIdTypeDTO appInfo = GsonUtil.parseMessage(result, AppIdOwnerIdTypeDTO.class);

			// Owner type 0 queries the CBC service with the org id read from appId.xml in assets.
			// Every other type queries the EBC service with the returned owner id.
			if(appInfo.getOwnerType() == 0){
				orgString = httpClient.request(AddressConfig.getInstance().getCBCAddress()+ "Pelmedor.AMP.CBC.SV.OrganizationSV.svc/GetOrgInfoBySubId",
						"{\"SubId\":\"" + AppSystem.getInstance().readXMLFromAssets("appId.xml", "orgId") + "\"}");
			}else{
				orgString = httpClient.request(AddressConfig.getInstance().getAddress("EBCAddress") + "/Pelmedor.AMP.EBC.SV.OrganizationQuerySV.svc/GetOrgBaseInfoById",
						"{\"orgId\":\"" + appInfo.getOwnerId() + "\"}");
			}
			
			// When the reply is null or empty, orgInfo stays null and no parsing happens.
			if (!TextUtils.isEmpty(orgString)) {
				orgInfo = GsonUtil.parseMessage(orgString, OrgInfoDto.class);
				String logoUrl = orgInfo.getLogoUrl();
				if (!TextUtils.isEmpty(logoUrl) && !logoUrl.startsWith("http://"))
					orgInfo.setLogoUrl(AddressConfig.getInstance().getFileServerAddress()
							+ "Pelmedor.JAP.BaseApp.FileServer.UI/FileManage//GetImageThumbnail?imgURL="
							+ orgInfo.getLogoUrl() + "&width=100&height=100");
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new JHException();
		}
	}

	@Override
	public void success() {
		super.success();
		if (callBack != null) {
			// noContent is called only for an empty reply string. A null reply goes to success
			// with orgInfo still null.
			if (orgString != null && orgString.equalsIgnoreCase(""))
				callBack.noContent();
			else
				callBack.success(orgInfo);
		}
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if (callBack != null) {
			callBack.fail();
		}
	}

}
