/*
 * Builds one clickable tab per part inside a single horizontal row and shows the pager's page as a
 * highlighted tab. setTestList rebuilds the tabs and clears the dots, then reapplies the
 * selection. buttonSelected restyles every tab and centers the chosen one, and hasNew marks a part
 * id and repaints. Tabs and the parts list stay index-aligned, which buttonSelected relies on.
 */
package com.jh.news.v4;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.news.R;
import com.jh.news.news.model.ReturnPartDTO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 首页顶部的栏目条: 每个栏目一个标签, 点击翻到该栏目页; 选中的标签高亮, 有新新闻的标签带红点.
 */
public class PluginScrollViewNew extends HorizontalScrollView {
	private LinearLayout tabs;
	private List<ReturnPartDTO> parts = new ArrayList<ReturnPartDTO>();
	/**
	 * Part ids that show a red dot; marking the same id twice has no extra effect.
	 */
	private Set<String> newParts = new HashSet<String>();
	private ViewPager viewPager;
	/**
	 * Index of the highlighted tab, kept across setTestList while it is still in range.
	 */
	private int selected;

	public PluginScrollViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// HorizontalScrollView takes only one direct child, so all tabs go into this row.
		tabs = new LinearLayout(context);
		addView(tabs);
	}

	/** 换成这些栏目 (红点清空) */
	public void setTestList(List<ReturnPartDTO> list) {
		parts = list;
		newParts.clear();
		tabs.removeAllViews();
		// 12dp in pixels, used as horizontal padding; vertical padding is half of it.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		for (int i = 0; i < list.size(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(list.get(i).getPartName());
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(pad, pad / 2, pad, pad / 2);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (viewPager != null) {
						viewPager.setCurrentItem(index);
					}
				}
			});
			tabs.addView(tab);
		}
		// Reuses the old selection when it still fits: with selected 5 and three new parts, tab 0
		// is chosen.
		buttonSelected(selected < list.size() ? selected : 0);
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	public void buttonSelected(int index) {
		selected = index;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			TextView tab = (TextView) tabs.getChildAt(i);
			tab.setTextColor(i == index ? Color.rgb(0xC6, 0x28, 0x28) : Color.DKGRAY);
			tab.getPaint().setFakeBoldText(i == index);
			tab.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					newParts.contains(parts.get(i).getPartId()) ? R.drawable.home_new_point : 0, 0);
		}
		if (index >= 0 && index < tabs.getChildCount()) {
			View tab = tabs.getChildAt(index);
			// Centers the tab: width 400, tab left 500 and tab width 100 give 500 - 150 = 350.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	/** 栏目有新新闻: 标签带红点 */
	public void hasNew(String partId) {
		newParts.add(partId);
		buttonSelected(selected);
	}

	/** 第 index 个栏目是否带红点 */
	public boolean hasNew(int index) {
		return index >= 0 && index < parts.size() && newParts.contains(parts.get(index).getPartId());
	}

	public void scrollToFirst() {
		smoothScrollTo(0, 0);
	}
}
