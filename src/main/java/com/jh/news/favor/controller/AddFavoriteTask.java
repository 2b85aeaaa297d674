/*
 * Asks the server to add one news item to the current user's favourites. Only on success does it
 * record the item in the local favourite table, with its title, picture, link and a millisecond
 * timestamp. doTask performs the request, and success and fail pass the outcome to the optional
 * IAddResult; success passes back the same news object.
 */
package com.jh.news.favor.controller;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.utils.DateUtils;
import com.jh.exception.JHException;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.news.db.NewsFavouriteDBHelper;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.praise.model.QueryReq;
import com.jh.news.praise.model.ReturnInfoDTOExt;
import com.jh.news.usercenter.model.User;
import com.jh.util.GsonUtil;

import java.util.Date;

/**
 * 加入收藏：服务器成功后记入本地收藏表
 */
public class AddFavoriteTask extends BaseActivityTask {
	private ReturnNewsDTO dto;
	private IAddResult callback;
	/**
	 * Holds the server's message from a rejected request so that fail can hand it to the callback;
	 * it stays null when the failure has another cause.
	 */
	private String error;

	public AddFavoriteTask(BaseActivity activity, ReturnNewsDTO dto, IAddResult callback) {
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
			String res = ContextDTO.getWebClient().request(HttpUtil.URL_MANAGE_ADD_TO_FAVOURITE, GsonUtil.format(req));
			ReturnInfoDTOExt info = GsonUtil.parseMessage(res, ReturnInfoDTOExt.class);
			// A response that parses but reports failure becomes an exception, so the base task
			// takes the fail path.
			if (!info.isIsSuccess()) {
				error = info.getMessage();
				throw new JHException(error);
			}
			NewsFavouriteDBHelper.getInstance().setGoodState(NewsFavouriteDBHelper.FAVOURITE, dto.getNewsId(),
					User.getUserPreferenceId(), DateUtils.dealDate2String(new Date(), "yyyy.MM.dd HH:mm:ss:SSS"),
					dto.getTitle(), dto.getNewsPhotoURL(), dto.getNewsUrlNew());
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
			callback.fail(error);
		}
	}
}
