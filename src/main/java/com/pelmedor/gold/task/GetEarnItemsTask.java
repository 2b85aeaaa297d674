/*
 * Fetches the earner items for the current app from the gold service and hands the parsed
 * GoldTuple to a registered callback. prepareTask shows the shared progress dialog, and doTask
 * posts the request and keeps the parsed reply in dto. success or fail then dismisses that dialog
 * and reports to the callback, which is optional; with none set, results are dropped.
 */
package com.pelmedor.gold.task;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;
import com.pelmedor.gold.R;
import com.pelmedor.gold.controller.IGetEarnItemsCallBack;
import com.pelmedor.gold.dto.GoldTuple;
import com.pelmedor.gold.util.ViewUtil;

import java.util.HashMap;

/**
 * 获取收益项信息
 * @ClassName: GetEarnItemsTask
 */
public class GetEarnItemsTask extends BaseTask {

    private Context context;

    /**
     * Parsed reply written by doTask and read by success; stays null if the request threw
     * UnInitiateException.
     */
    private GoldTuple dto;

    private IGetEarnItemsCallBack callBack;

    public IGetEarnItemsCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(IGetEarnItemsCallBack callBack) {
        this.callBack = callBack;
    }

    public GetEarnItemsTask(Context context) {
        this.context = context;
    }

    @Override
    public void prepareTask(Void... params) {
        super.prepareTask(params);
        ViewUtil.showProgressView(context, R.string.loading);
    }

    @Override
    public void doTask() throws JHException {
        // 获得contextDTO
        HashMap<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("ApplicationContext", ContextDTO.getEncodedString());
        // 发送请求
        try {
            JHHttpClient client = ContextDTO.getWebClient();
            client.setConnectTimeout(10000);
            client.setRetryTimes(1);
            client.setHeaders(extraHeaders);
            // The body is a JSON object carrying only the appId, posted to the getearners endpoint
            // under the configured gold address.
            String reply = client.request( AddressConfig.getInstance().getGoldAddress()
                    + "Pelmedor.AMP.FSP.SV.GoldEarnerSV.svc/getearners",
                    "{\"appId\":\""+AppSystem.getInstance().getAppId()+"\"}");

            dto = GsonUtil.parseMessage(reply, GoldTuple.class);
        } catch (ContextDTO.UnInitiateException e) {
            // Only the uninitialised-context case is swallowed here; a JHException from the client
            // still leaves doTask.
            e.printStackTrace();
        }
    }

	@Override
	public void fail(String errorMessage) {
		if (null!=callBack) {
			callBack.getItemsFail();
			
		}
		ViewUtil.dimissProgressView();
	}
    @Override
    public void success() {
        ViewUtil.dimissProgressView();
        // Both checks matter: dto is null when the context was not initialised, and the callback
        // may never have been set.
        if (null != dto && null !=  callBack) {
        	callBack.initItemsData(dto);
        }
    }

}
