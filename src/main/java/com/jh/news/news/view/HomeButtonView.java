/*
 * Draws a red dot over the normal text view drawing whenever setVisiblePoint has turned it on.
 */
package com.jh.news.news.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 底部菜单的按钮: 图标在上文字在下 (布局里的 drawableTop), 右上角可显示红点.
 */
public class HomeButtonView extends TextView {
	private boolean point;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public HomeButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.RED);
	}

	/** 红点: View.VISIBLE 显示, 其他隐藏 */
	public void setVisiblePoint(int visibility) {
		// INVISIBLE and GONE both hide the dot, and invalidate triggers the redraw.
		point = visibility == View.VISIBLE;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (point) {
			// The radius is 4dp: at density 2 that is 8px, with the centre 24px from both the
			// right and the top edge.
			float r = 4 * getResources().getDisplayMetrics().density;
			canvas.drawCircle(getWidth() - 3 * r, 3 * r, r, paint);
		}
	}
}
