/*
 * Abstract base for one settings row. The three-argument constructor copies android:text and
 * android:src from the layout attributes into fields. Subclasses build their content in initView
 * and read these values through the getters.
 */
package com.jh.common.about.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 关于/设置里一行的基类. 标题和图标取自布局里的 android:text 和 android:src (没有时为 null 和 0).
 * 子类在自己的构造方法里调用 initView().
 */
public abstract class CommonView extends RelativeLayout {

	private Context context;

	private int drawId;

	private CharSequence title;

	public CommonView(Context context) {
		this(context, null, 0);
	}

	public CommonView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		if (attrs != null) {
			// Indexes 0 and 1 in the TypedArray follow the order of this attribute array.
			TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text, android.R.attr.src });
			title = a.getText(0);
			drawId = a.getResourceId(1, 0);
			// Recycled only after both values are copied out.
			a.recycle();
		}
	}

	public abstract void initView();

	public Context getContexts() {
		return context;
	}

	public int getDrawIds() {
		return drawId;
	}

	public CharSequence getTitles() {
		return title;
	}
}
