/*
 * Shows a title-less dialog with one message line and two buttons; the caller sets each button's
 * caption and click handler after construction. A button with no listener does nothing when
 * tapped, and tapping a button does not dismiss the dialog by itself.
 */
package com.jh.news.news.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jh.news.R;

/**
 * 确认框: 一句话, 左键 (默认 "确定") 和右键 (默认 "取消"); 按键的动作由调用者设置.
 */
public class NewsDialog extends Dialog {
	private Button left;
	private Button right;

	public NewsDialog(Context context, String message, boolean cancelable) {
		super(context);
		// This must come before setContentView, because a window feature can no longer be
		// requested once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_dialog);
		setCancelable(cancelable);
		((TextView) findViewById(R.id.news_dialog_message)).setText(message);
		left = (Button) findViewById(R.id.news_dialog_left);
		right = (Button) findViewById(R.id.news_dialog_right);
	}

	public void setLeftMsg(String msg) {
		left.setText(msg);
	}

	public void setRightMsg(String msg) {
		right.setText(msg);
	}

	public void setLeftButtonOnClickListener(View.OnClickListener listener) {
		left.setOnClickListener(listener);
	}

	public void setRightButtonOnClickListener(View.OnClickListener listener) {
		right.setOnClickListener(listener);
	}
}
