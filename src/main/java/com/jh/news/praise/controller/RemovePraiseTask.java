/*
 * Withdraws the current user's praise for a news item on the server, then keeps the local PraiseDB
 * in step. doTask posts app, news and user ids to RemovePraises and passes the reply's IsSuccess
 * flag to setSuccessFlag. When the flag is false, the reply's message is stored as the error text.
 * fail and success forward the outcome to an IAddResult.
 */
package com.jh.news.praise.controller;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.favor.controller.IAddResult;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.praise.model.QueryReq;
import com.jh.news.praise.model.ReturnInfoDTOExt;
import com.jh.news.praise.preferences.PraiseDB;
import com.jh.util.GsonUtil;

public class RemovePraiseTask extends BaseTask {

	private IAddResult callback;
	private ReturnInfoDTOExt resultDtoExt;
	private ReturnNewsDTO returnNewsDTO;

	public RemovePraiseTask(ReturnNewsDTO returnNewsDTO, IAddResult callback) {
		this.callback = callback;
		this.returnNewsDTO = returnNewsDTO;
	}

	@Override
	public void doTask() throws JHException {
		try {

			JHHttpClient client = ContextDTO.getWebClient();
			QueryReq req = new QueryReq();
			req.setAppId(AppSystem.getInstance().getAppId());
			req.setNewsId(returnNewsDTO.getNewsId());
			req.setUserId(ContextDTO.getUserId());
			String jsonStr = GsonUtil.format(req);
			String requestStr = client.request(HttpUtil.URL_BASE
					+ "/Pelmedor.AMP.News.SV.AppNews2SV.svc/RemovePraises", jsonStr);
			resultDtoExt = GsonUtil.parseMessage(requestStr, ReturnInfoDTOExt.class);

			// The server flag becomes the task's success flag, and the error message is set
			// whenever it is false.
			setSuccessFlag(resultDtoExt.isIsSuccess());
			if (resultDtoExt.isIsSuccess()) {
				// The local praise record is removed only after the server confirms, so a rejected
				// removal leaves local state as it was.
				PraiseDB praiseDB = PraiseDB.getInstance(AppSystem.getInstance().getContext());
				praiseDB.removePraise(AppSystem.getInstance().getAppId(), ContextDTO.getUserId(),
						returnNewsDTO.getNewsId());
			} else {
				setErrorMessage(resultDtoExt.getMessage());
			}
		} catch (ContextDTO.UnInitiateException e) {
			throw new JHException(e);
		}
	}

	public void fail(String errorMessage) {
		// Runs the base handling first, then passes the error text to the callback.
		super.fail(errorMessage);
		if (null != callback) {
			callback.fail(errorMessage);
		}
	}

	@Override
	public void success() {
		super.success();
		if (null != callback) {
			// Returns the same news object given to the constructor, not a server copy.
			callback.success(returnNewsDTO);
		}
	}

}
