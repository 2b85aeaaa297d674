/*
 * ViewPager subclass that adds only the two standard constructors, so it can be named in layouts.
 */
package com.jh.common.image.imageswitch;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 图片浏览的 ViewPager（布局 image_switcher 中的 vp）
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
