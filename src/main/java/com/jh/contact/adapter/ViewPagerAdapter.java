/*
 * Adds nothing; its constructor only narrows the list type to ArrayList.
 */
package com.jh.contact.adapter;

import android.view.View;

import java.util.ArrayList;

/**
 * 表情分页适配器，与MyPagerAdapter相同
 */
public class ViewPagerAdapter extends MyPagerAdapter {

	public ViewPagerAdapter(ArrayList<View> views) {
		super(views);
	}
}
