/*
 * Builds one text-ad row by inflating a layout into this RelativeLayout and underlining its title
 * text. The row keeps the title and the link URL, and callers can read both back through the
 * getters.
 */
package com.jh.advertisement.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdvertisementItemView extends RelativeLayout {

	private Context context;

	private LayoutInflater inflater;

	private TextView advertiseTV;
	
	private String advertisetitle;
	private String advertiseUrl;

	public AdvertisementItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = LayoutInflater.from(context);
		initView();
	}

	public AdvertisementItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		inflater = LayoutInflater.from(context);
		initView();
	}

	public AdvertisementItemView(Context context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		initView();
	}

	/**
	 * All three constructors call this before returning, so advertiseTV is set before any setter
	 * runs; the layout is attached directly to this view.
	 */
	private void initView() {
		View view = inflater.inflate(R.layout.advertisement_item_view, this,
				true);
		view.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		advertiseTV = (TextView) findViewById(R.id.advertise_tv);

		// 给文本添加下划线
		advertiseTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

	}

	// 设置广告标题
	public void setAdvertiseTitle(String title) {
		this.advertisetitle = title;
		advertiseTV.setText(title);
	}
	
	public String getAdvertiseTitle(){
		return advertisetitle;
	}

	public void setAdvertiseTitleColor(int color) {
		advertiseTV.setTextColor(color);
	}

	// 设置文字大小
	public void setAdvertiseTitleSize(float size) {
		advertiseTV.setTextSize(size);
	}

	// 设置广告跳转链接
	public void setAdvertiseUrl(String url) {
		// Only stored for callers to read back; this view neither shows nor opens the URL.
		this.advertiseUrl = url;
	}
	
	public String getAdvertiseUrl(){
		return advertiseUrl;
	}

}
