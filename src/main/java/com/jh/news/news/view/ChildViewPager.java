/*
 * Adds nothing to ViewPager beyond its two standard constructors; layout inflation calls the
 * two-argument one.
 */
package com.jh.news.news.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 首页栏目的 ViewPager; 页里的轮播图 (TurnViewPager) 按下时自己处理横滑.
 */
public class ChildViewPager extends ViewPager {

	public ChildViewPager(Context context) {
		super(context);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
