/*
 * Works out whether the current user has praised a news item and reports it with a list position.
 * The local PraiseDB answers first. QueryPraises is called only when the stored status is neither
 * PRASIED nor NONPRAISED, and the server's answer is then written back to PraiseDB. success hands
 * the position and flag to the callback.
 */
package com.jh.news.praise.controller;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.news.db.NewsPraiseDBHelper;
import com.jh.news.praise.model.QueryReq;
import com.jh.news.praise.model.QueryReturnInfo;
import com.jh.news.praise.preferences.PraiseDB;
import com.jh.util.GsonUtil;

public class QueryPraiseTask extends BaseTask {

	private IQueryCallback callback;
	private int position;
	private String newsId;
	private QueryReturnInfo result;
	/**
	 * Stays false unless a lookup sets it.
	 */
	boolean hasPraise;

	public QueryPraiseTask(int position, IQueryCallback callback, String newsId) {
		this.position = position;
		this.callback = callback;
		this.newsId = newsId;
	}

	@Override
	public void doTask() throws JHException {
		try {
			PraiseDB praiseDB = PraiseDB.getInstance(AppSystem.getInstance().getContext());

			// The lookup key is app id, user id and news id. Any status other than the two known
			// constants counts as unknown and goes to the server.
			int resultFlag = praiseDB.getSaveStatus(AppSystem.getInstance().getAppId(), ContextDTO.getUserId(), newsId);
			if (resultFlag == NewsPraiseDBHelper.PRASIED) {
				hasPraise = true;
			} else if (resultFlag == NewsPraiseDBHelper.NONPRAISED) {
				hasPraise = false;
			} else {

				JHHttpClient client = ContextDTO.getWebClient();
				QueryReq req = new QueryReq();
				req.setAppId(AppSystem.getInstance().getAppId());
				req.setNewsId(newsId);
				req.setUserId(ContextDTO.getUserId());
				String jsonStr = GsonUtil.format(req);
				String requestStr = client.request(HttpUtil.URL_BASE
						+ "/Pelmedor.AMP.News.SV.AppNews2SV.svc/QueryPraises", jsonStr);
				// The reply's data flag is taken as the praise state.
				result = GsonUtil.parseMessage(requestStr, QueryReturnInfo.class);
				hasPraise = result.isData();
				// The answer is stored either way, so the next query for the same app, user and
				// news id is resolved locally.
				if (hasPraise) {
					praiseDB.addPraise(AppSystem.getInstance().getAppId(), ContextDTO.getUserId(), newsId);
				} else {
					praiseDB.removePraise(AppSystem.getInstance().getAppId(), ContextDTO.getUserId(), newsId);
				}
			}
		} catch (ContextDTO.UnInitiateException e) {
			throw new JHException(e);
		}
	}

	/**
	 * Left empty, so the callback hears nothing when the task does not succeed.
	 */
	public void fail(String errorMessage) {

	}

	@Override
	public void success() {
		super.success();
		if (null != callback) {
			// The position is the constructor's value, passed back unchanged beside the flag.
			callback.success(position, hasPraise);
		}
	}

}
