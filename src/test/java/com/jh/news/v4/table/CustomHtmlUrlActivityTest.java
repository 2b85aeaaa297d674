/*
 * Robolectric tests for the screen that the bottom menu's custom entry opens. open() clicks that
 * entry on a new home screen, checks which class is launched and builds it from the intent. One
 * test walks a link and then back through the WebView's history before the second back closes the
 * screen. The other test reports a load error and checks that the retry panel replaces the WebView
 * and reloads the page when tapped.
 */
package com.jh.news.v4.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jh.news.AppTestBase;
import com.jh.news.R;
import com.jh.news.v4.HomePaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** 底部菜单的自定义项: 打开 table.xml 里的网页, 返回键先走网页历史. */
@RunWith(RobolectricTestRunner.class)
public class CustomHtmlUrlActivityTest extends AppTestBase {

	/**
	 * The page is served by the StubServer on port 8765.
	 */
	private static final String HREF = "http://127.0.0.1:8765/NewsAddress/CustomPage";

	private CustomHtmlUrlActivity open() {
		HomePaperActivity home = Robolectric.buildActivity(HomePaperActivity.class).setup().get();
		home.findViewById(R.id.custom_iv).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		// The menu entry must launch this class, so the screen under test is the one the menu
		// opens.
		assertEquals(CustomHtmlUrlActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CustomHtmlUrlActivity.class, intent).setup().get();
	}

	private static void back(CustomHtmlUrlActivity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void menuEntryOpensPageAndBackWalksHistory() {
		CustomHtmlUrlActivity a = open();
		WebView web = (WebView) a.findViewById(R.id.custom_webview);
		ShadowWebView shadow = shadowOf(web);
		// The title and the address come from the menu's entry.
		assertEquals("服务", ((TextView) a.findViewById(R.id.custom_title)).getText().toString());
		assertEquals(HREF, shadow.getLastLoadedUrl());
		// 点页里的链接: 在本页的 WebView 里打开 (替身 WebView 的历史由测试记下已载入的页)
		shadow.pushEntryToHistory(HREF);
		// Returning true means the screen handles the link itself and loads it in this WebView.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, HREF + "?p=2"));
		shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
		assertEquals(HREF + "?p=2", web.getUrl());
		// The first back steps back through the WebView's history and keeps the screen open.
		back(a);
		assertEquals(HREF, web.getUrl());
		assertFalse(a.isFinishing());
		// With no history left, back closes the screen.
		back(a);
		assertTrue(a.isFinishing());
	}

	@Test
	public void loadErrorShowsRetryThatReloads() {
		CustomHtmlUrlActivity a = open();
		WebView web = (WebView) a.findViewById(R.id.custom_webview);
		// Error code -2 and the text "down" report a failed load of HREF.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "down", HREF);
		View retry = a.findViewById(R.id.custom_content_loading_faild);
		assertEquals(View.VISIBLE, retry.getVisibility());
		assertEquals(View.GONE, web.getVisibility());
		// The retry swaps the views back and loads HREF again.
		retry.performClick();
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, retry.getVisibility());
		assertEquals(HREF, shadowOf(web).getLastLoadedUrl());
	}
}
