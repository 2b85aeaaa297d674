/*
 * Claims a horizontal drag for the carousel by asking its ancestors not to intercept, and leaves
 * vertical drags to them.
 */
package com.jh.news.v4;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 新闻列表首行的轮播图; 横滑归它, 外层栏目页不翻页; 竖拖仍归列表和下拉刷新.
 */
public class TurnViewPager extends ViewPager {
	private float downX, downY;

	public TurnViewPager(Context context) {
		super(context);
	}

	public TurnViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
			// Reached when the sideways distance since ACTION_DOWN beats the vertical one: 30px
			// sideways and 10px down claims the gesture, while equal distances do not.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Still defers to ViewPager so that its own paging keeps working.
		return super.onInterceptTouchEvent(ev);
	}
}
