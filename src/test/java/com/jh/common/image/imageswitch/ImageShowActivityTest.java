/*
 * Drives the image viewer end to end under Robolectric. One test loads a news article into
 * NewsContentActivity, fakes a WebView hit test on its picture plus a down/up touch, and starts
 * ImageShowActivity from the intent that the tap fires. The other test opens the viewer through
 * startViewPic with two URLs, pages to the second one and presses save. Both tests poll with
 * waitFor from AppTestBase, because images are downloaded and decoded asynchronously. The shows
 * helper ties a viewer page's ImageView to the bitmap that BitmapCache holds for a URL.
 */
package com.jh.common.image.imageswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.image.BitmapCache;
import com.jh.common.test.R;
import com.jh.news.AppTestBase;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.news.adapter.ContentViewPagerAdapter;
import com.jh.news.news.adapter.ViewPagerAdapter;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.util.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** 看图：点正文里的图片打开查看器；翻到下一张；保存后说存在哪里。 */
@RunWith(RobolectricTestRunner.class)
public class ImageShowActivityTest extends AppTestBase {

	/** 查看器第 page 页显示的正是 url 那张图（下载解码后的） */
	private static boolean shows(final ImageShowActivity v, final int page, final String url) throws Exception {
		// Polls until the page's ImageView holds the very Bitmap instance cached under the key url
		// + "#0x0". The check compares by reference, so a page that shows some other bitmap does
		// not count.
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The null and instanceof checks below make the poll return false, and retry,
				// while the page view, its drawable or the cached bitmap is not there yet.
				ViewPagerAdapter a = (ViewPagerAdapter) ((HackyViewPager) v.findViewById(R.id.vp)).getAdapter();
				ImageView iv = (ImageView) a.getView(page);
				Bitmap b = BitmapCache.getInstance().get(url + "#0x0");
				return iv != null && b != null && iv.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) iv.getDrawable()).getBitmap() == b;
			}
		});
	}

	@Test
	public void tapOnArticlePictureOpensViewer() throws Exception {
		// The first item of the test server's "news" array becomes the article that the content
		// screen shows.
		ReturnNewsDTO news = GsonUtil.parseMessage(server.data("news").getAsJsonArray("news").get(0).toString(),
				ReturnNewsDTO.class);
		// The screen is started the way the app does it: a one-item ArrayList of the article plus
		// from=home.
		Intent i = new Intent().putExtra("news", new ArrayList<ReturnNewsDTO>(Arrays.asList(news))).putExtra("from", "home");
		final NewsContentActivity a = Robolectric.buildActivity(NewsContentActivity.class, i).setup().get();
		// A one-element array lets the anonymous Callable hand the found WebView back to the test
		// body for the tap below.
		final WebView[] web = new WebView[1];
		// Waits until the article's WebView has been given HTML that contains an img tag, so there
		// is a picture to tap.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ContentViewPagerAdapter ad = (ContentViewPagerAdapter) ((android.support.v4.view.ViewPager) a
						.findViewById(com.jh.news.R.id.newscontent_viewpager)).getAdapter();
				web[0] = (WebView) ad.getView(0).findViewById(com.jh.news.R.id.newscontent_vp_webview);
				return shadowOf(web[0]).getLastLoadDataWithBaseURL() != null
						&& shadowOf(web[0]).getLastLoadDataWithBaseURL().data.contains("<img");
			}
		}));
		// 网页告诉点中的是哪张图，像手指那样按下、抬起
		String picture = HttpUtil.URL_BASE + "/Newsbrowse/" + news.getNewsPhoto();
		// The shadow now reports an IMAGE_TYPE hit at the picture URL, so the code handling the
		// touch sees which image was hit.
		shadowOf(web[0]).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, picture));
		long t = SystemClock.uptimeMillis();
		// Both events share downTime t. The up event comes 50 ms later at the same point (10, 10),
		// which makes a plain tap rather than a drag.
		web[0].dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		web[0].dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		// The tap must have queued an intent for ImageShowActivity. The viewer is then built from
		// that same intent, so page 0 must show the tapped picture.
		Intent viewer = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageShowActivity.class.getName(), viewer.getComponent().getClassName());
		ImageShowActivity v = Robolectric.buildActivity(ImageShowActivity.class, viewer).setup().get();
		assertTrue(shows(v, 0, picture));
	}

	@Test
	public void swipeShowsNextPictureAndSaveSaysWhere() throws Exception {
		// A bare host Activity only serves to capture the intent that startViewPic fires.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		String second = HttpUtil.URL_IMAGE_BASE + "/NewsImage?id=t10-second";
		// Two image URLs with start index 0, so the viewer opens on the first one.
		ImageShowActivity.startViewPic(host, Arrays.asList(HttpUtil.URL_IMAGE_BASE + "/NewsImage?id=t10-first", second), 0);
		ImageShowActivity v = Robolectric.buildActivity(ImageShowActivity.class, shadowOf(host).getNextStartedActivity())
				.setup().get();
		TextView counter = (TextView) v.findViewById(R.id.iv_news_showphoto_title_tv1);
		// The counter is 1-based: page 0 shows "1", and after setCurrentItem(1) it shows "2".
		assertEquals("1", counter.getText().toString());
		assertEquals(View.VISIBLE, counter.getVisibility());
		((HackyViewPager) v.findViewById(R.id.vp)).setCurrentItem(1);
		assertEquals("2", counter.getText().toString());
		assertTrue(shows(v, 1, second));
		v.findViewById(R.id.include_nav_save_button_save).performClick();
		// Saving is asynchronous and reports its target in a toast that starts with "图片已保存到". The
		// rest of that text is taken as the file path.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String toast = ShadowToast.getTextOfLatestToast();
				return toast != null && toast.startsWith("图片已保存到");
			}
		}));
		// For example, the toast "图片已保存到/data/x.jpg" gives File("/data/x.jpg"). A length above
		// zero shows that bytes were really written there.
		File saved = new File(ShadowToast.getTextOfLatestToast().substring("图片已保存到".length()));
		assertTrue(saved.length() > 0);
	}
}
