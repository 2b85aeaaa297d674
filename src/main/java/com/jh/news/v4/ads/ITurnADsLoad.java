/*
 * Called when LoadADsTask finishes, with one method for success and one for failure.
 */
package com.jh.news.v4.ads;

/**
 * 轮播广告取完的回调.
 */
public interface ITurnADsLoad {
	void LoadADsSuccess();

	void LoadADsFailed();
}
