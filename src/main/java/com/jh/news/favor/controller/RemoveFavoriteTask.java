/*
 * Asks the server to remove one news item from the current user's favourites. The server's outcome
 * and message are written onto the news object itself. The local favourite row is deleted only
 * when the server reports success. A refusal from the server still counts as a finished task, so
 * callers must read the result flag in success.
 */
package com.jh.news.favor.controller;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.news.db.NewsFavouriteDBHelper;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.praise.model.QueryReq;
import com.jh.news.praise.model.ReturnInfoDTOExt;
import com.jh.news.usercenter.model.User;
import com.jh.util.GsonUtil;

/**
 * 取消收藏：结果写回同一个 dto（Result/Error）后 success(dto)，本地收藏同时删除
 */
public class RemoveFavoriteTask extends BaseActivityTask {
	private ReturnNewsDTO dto;
	private IAddResult callback;

	public RemoveFavoriteTask(BaseActivity activity, ReturnNewsDTO dto, IAddResult callback) {
		super(activity, null);
		this.dto = dto;
		this.callback = callback;
	}

	@Override
	public void doTask() throws JHException {
		try {
			QueryReq req = new QueryReq();
			req.setAppId(AppSystem.getInstance().getAppId());
			req.setNewsId(dto.getNewsId());
			req.setUserId(User.getUserPreferenceId());
			String res = ContextDTO.getWebClient().request(HttpUtil.URL_MANAGE_REMOVE_FAVOURITE, GsonUtil.format(req));
			ReturnInfoDTOExt info = GsonUtil.parseMessage(res, ReturnInfoDTOExt.class);
			// No exception is thrown here, so success runs even when the server refuses, and the
			// caller tells the two cases apart by this flag.
			dto.setResult(info.isIsSuccess());
			dto.setError(info.getMessage());
			if (info.isIsSuccess()) {
				NewsFavouriteDBHelper.getInstance().delete(dto.getNewsId(), User.getUserPreferenceId(), null);
			}
		} catch (ContextDTO.UnInitiateException e) {
			throw new JHException(e);
		}
	}

	@Override
	public void success() {
		super.success();
		if (callback != null) {
			callback.success(dto);
		}
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if (callback != null) {
			// Passes the base task's message through unchanged.
			callback.fail(errorMessage);
		}
	}
}
