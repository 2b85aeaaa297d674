/*
 * Fetches the balance and today's income for GoldMainActivity.userId in doTask, keeps the reply,
 * and hands it to the callback in success. Set the callback before the task runs; nothing is
 * delivered when either the reply or the callback is null.
 */
package com.pelmedor.gold.task;

import com.jh.app.util.BaseTask;
import com.jh.exception.JHException;
import com.pelmedor.gold.GoldMainActivity;
import com.pelmedor.gold.controller.INotifyGoldMainCallBack;
import com.pelmedor.gold.dto.GoldNumberResDTO;
import com.pelmedor.gold.service.GoldService;

/**
 * 刷新主界面的金币数、今日收入
 */
public class RefreshMainGoldNumberTask extends BaseTask {
	private INotifyGoldMainCallBack callBack;
	private GoldNumberResDTO result;

	public void setCallBack(INotifyGoldMainCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		result = new GoldService().getGoldNumber(GoldMainActivity.userId);
	}

	@Override
	public void success() {
		if (result != null && callBack != null) {
			callBack.notifyGoldNumber(result);
		}
	}
}
