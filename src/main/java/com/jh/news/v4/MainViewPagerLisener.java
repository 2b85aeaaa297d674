/*
 * Forwards page selections to one optional callback; scroll events are ignored.
 */
package com.jh.news.v4;

import android.support.v4.view.ViewPager;

/**
 * 栏目页翻到新的一页时交给 IDoTaskOnPageSelected.
 */
public class MainViewPagerLisener implements ViewPager.OnPageChangeListener {
	private IDoTaskOnPageSelected doTask;

	public void setDoTask(IDoTaskOnPageSelected doTask) {
		this.doTask = doTask;
	}

	@Override
	public void onPageSelected(int position) {
		// With no callback set, selections are dropped.
		if (doTask != null) {
			doTask.doTaskOnPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Receives the index of the newly selected page.
	 */
	public interface IDoTaskOnPageSelected {
		void doTaskOnPageSelected(int position);
	}
}
