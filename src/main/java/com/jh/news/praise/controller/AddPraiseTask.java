/*
 * Sends a praise request for one news item as the current user and, if the server accepts it,
 * records the praise in the local PraiseDB. doTask stores the outcome with setSuccessFlag and
 * setErrorMessage, and success and fail hand it to the optional IAddResult callback after the base
 * class handling.
 */
package com.jh.news.praise.controller;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.favor.controller.IAddResult;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.praise.model.QueryReq;
import com.jh.news.praise.model.ReturnInfoDTOExt;
import com.jh.news.praise.preferences.PraiseDB;
import com.jh.util.GsonUtil;

/**
 * 点赞，与 RemovePraiseTask 相对
 */
public class AddPraiseTask extends BaseTask {

	private IAddResult callback;
	private ReturnNewsDTO returnNewsDTO;

	public AddPraiseTask(ReturnNewsDTO returnNewsDTO, IAddResult callback) {
		this.callback = callback;
		this.returnNewsDTO = returnNewsDTO;
	}

	@Override
	public void doTask() throws JHException {
		try {
			QueryReq req = new QueryReq();
			req.setAppId(AppSystem.getInstance().getAppId());
			req.setNewsId(returnNewsDTO.getNewsId());
			req.setUserId(ContextDTO.getUserId());
			String requestStr = ContextDTO.getWebClient().request(HttpUtil.URL_MANAGE_PRAISE, GsonUtil.format(req));
			ReturnInfoDTOExt resultDtoExt = GsonUtil.parseMessage(requestStr, ReturnInfoDTOExt.class);
			setSuccessFlag(resultDtoExt.isIsSuccess());
			if (resultDtoExt.isIsSuccess()) {
				// The local record is written only after the server reports success, so it follows
				// the server's state.
				PraiseDB.getInstance(AppSystem.getInstance().getContext()).addPraise(AppSystem.getInstance().getAppId(),
						ContextDTO.getUserId(), returnNewsDTO.getNewsId());
			} else {
				setErrorMessage(resultDtoExt.getMessage());
			}
		} catch (ContextDTO.UnInitiateException e) {
			// Only an uninitialized context is wrapped into a JHException; any other exception
			// passes through doTask unchanged.
			throw new JHException(e);
		}
	}

	public void fail(String errorMessage) {
		super.fail(errorMessage);
		// The callback is optional; when it is null, only the base handling runs.
		if (null != callback) {
			callback.fail(errorMessage);
		}
	}

	@Override
	public void success() {
		super.success();
		if (null != callback) {
			callback.success(returnNewsDTO);
		}
	}
}
