package com.jh.news.v4;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 新闻列表首行的轮播图; 按下后横滑归它, 外层栏目页不翻页.
 */
public class TurnViewPager extends ViewPager {

	public TurnViewPager(Context context) {
		super(context);
	}

	public TurnViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.onInterceptTouchEvent(ev);
	}
}
