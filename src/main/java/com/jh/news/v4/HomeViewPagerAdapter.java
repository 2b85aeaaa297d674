package com.jh.news.v4;

import android.content.Context;

import com.jh.news.news.adapter.ViewPagerAdapter;

import java.util.List;

/**
 * 首页的栏目页: 每个栏目一页 (布局由 setViewId 给出), 页建好时经 ILoadProNextPartInfo 去取数据.
 */
public class HomeViewPagerAdapter extends ViewPagerAdapter {

	public HomeViewPagerAdapter(List<PartDTO> parts, Context context) {
		// All paging behaviour comes from ViewPagerAdapter.
		super(parts, context);
	}
}
