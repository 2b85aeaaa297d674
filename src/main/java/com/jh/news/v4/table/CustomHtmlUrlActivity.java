/*
 * Shows a single web page in a WebView for a CusTomTable passed in the intent extra "custom",
 * using its name as the title and its hrefUrl as the address. A loading layout with a spinning
 * image stays visible until the WebViewClient reports the page finished. On a load error the
 * WebView is hidden and a failure layout shown, and tapping that layout shows the WebView again
 * and reloads the same address. Links open inside the same WebView, and the back key or return
 * button walks its history before closing the activity.
 */
package com.jh.news.v4.table;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;

/**
 * 本类用于加载自定义 WebView的 URL地址
 * */
public class CustomHtmlUrlActivity extends BaseActivity{

	private WebView mWebView;

	private Button returnBtn;

	private LinearLayout loadFail;

	private Animation loadAnimation;

	private TextView title;

	private LinearLayout loadingLL;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_content);

		// The extra must be present: data is dereferenced below for the title and for both loads.
		final CusTomTable data = (CusTomTable) getIntent().getSerializableExtra("custom");

		loadingLL = (LinearLayout) findViewById(R.id.custom_content_loading);
		loadingLL.setVisibility(View.VISIBLE);
		loadFail = (LinearLayout) findViewById(R.id.custom_content_loading_faild);

		loadAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_anim);
		ImageView loadImageView = (ImageView) findViewById(R.id.custom_content_loading_image);
		loadImageView.startAnimation(loadAnimation);
		
		TextView returnTv = (TextView) findViewById(R.id.custom_return_home);
		returnTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		returnBtn = (Button) findViewById(R.id.custom_return);
		// The button starts hidden but keeps a listener that goes back in the page history, or
		// finishes the activity once there is none.
		returnBtn.setVisibility(View.INVISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					finish();
				}

			}
		});

		title = (TextView) findViewById(R.id.custom_title);
		title.setText(data.getName());

		mWebView = (WebView) findViewById(R.id.custom_webview);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		
		// Retry undoes what onReceivedError did: that callback sets the WebView to GONE, so
		// without making it visible again the reloaded page would not be seen.
		loadFail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadingLL.setVisibility(View.VISIBLE);
				// 重试时恢复 WebView 并隐藏失败提示
				loadFail.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
				mWebView.loadUrl(data.getHrefUrl());
			}
		});

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);// 设置出现缩放工具
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// 支持js脚本
	    webSettings.setJavaScriptEnabled(true);
		

		mWebView.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {

			// Returning true after loading the url here keeps every navigated link inside this
			// WebView instead of handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.getSettings().setJavaScriptEnabled(true);
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loadingLL.setVisibility(View.GONE);
			}
			
			// This is the older error callback taking an int code; it swaps both the WebView and
			// the loading layout out for the failure layout.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				mWebView.setVisibility(View.GONE);
				loadingLL.setVisibility(View.GONE);
				loadFail.setVisibility(View.VISIBLE);
			}
		});

		mWebView.loadUrl(data.getHrefUrl());
	}

	/**
	 * Only a back key with history left is consumed; otherwise the key goes to the base class,
	 * which can close the activity.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// 获得当前处于的页面是否还可以向后回退。
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

}
