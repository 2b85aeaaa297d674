/*
 * ImageView subclass with the standard constructors and a destroy call that drops its drawable, so
 * the page no longer holds the image.
 */
package com.jh.common.image.imageswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片浏览的一页（布局 image_switcher_item 的根）
 */
public class PhotoView extends ImageView {

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 放开显示的图片 */
	public void destroy() {
		setImageDrawable(null);
	}
}
