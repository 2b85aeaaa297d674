/*
 * A single callback that hands over a fresh GoldNumberResDTO for the main screen.
 */
package com.pelmedor.gold.controller;

import com.pelmedor.gold.dto.GoldNumberResDTO;

/**
 * 刷新主界面金币数的回调
 */
public interface INotifyGoldMainCallBack {
	void notifyGoldNumber(GoldNumberResDTO goldNumberResDTO);
}
