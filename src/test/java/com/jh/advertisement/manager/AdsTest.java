/*
 * Drives the home and article screens under Robolectric and checks ad behaviour through the test
 * server's "ads" data. Its ads array feeds the screens, and each exposure (ActivateType 0) or
 * click (1) the app posts lands in its reports array. The @Before swaps in two carousel ads of
 * this test's own and empties reports; @After tears down the home activity and writes the saved
 * copy back. reports counts matching entries, until polls for a minimum count, and idle pumps the
 * main looper so background results reach the UI.
 */
package com.jh.advertisement.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jh.common.bean.ContextDTO;
import com.jh.news.AppTestBase;
import com.jh.news.R;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.news.adapter.ViewPagerAdapter;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.v4.HomeDataAdapter;
import com.jh.news.v4.HomePaperActivity;
import com.jh.news.v4.TurnViewPagerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** 广告: 首页图片广告、轮播广告、正文文字广告的加载、展示和上报, 经替身服务器 (data/ads.json). */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends AppTestBase {

	/**
	 * Deep copy of the ads data taken before any change, so later edits to the live arrays never
	 * reach it.
	 */
	private JsonObject seed;
	private ActivityController<HomePaperActivity> home;

	@Before
	public void ownTurnAds() {
		// 轮播广告换成本测试自己的两条 (别的测试留下的首页只轮播旧的), 从没有上报记录开始; 之后放回
		seed = server.data("ads").deepCopy();
		JsonArray ads = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("ads")) {
			// Keeps every ad whose ProductType is not 1, copied so the seed stays untouched.
			if (e.getAsJsonObject().get("ProductType").getAsInt() != 1) {
				ads.add(e.deepCopy());
			}
		}
		for (String id : new String[] { "t8-turn-a", "t8-turn-b" }) {
			// Lenient JSON with unquoted keys and single quotes, which JsonParser.parseString
			// accepts; each ad gets BrowseGold 1 and ClickGold 3.
			ads.add(JsonParser.parseString("{ADId:'" + id + "',ProductType:1,Content:'轮播广告 " + id + "',ImageUrl:'AdImage?id="
					+ id + "',URL:'AdPage?id=" + id + "',BrowseGold:1,ClickGold:3}"));
		}
		// Replacing the whole arrays makes reports start at zero, so later counts include only
		// this test's posts.
		server.data("ads").add("ads", ads);
		server.data("ads").add("reports", new JsonArray());
	}

	@After
	public void restore() {
		// home is null when the test opened only articles.
		if (home != null) {
			home.pause().stop().destroy();
		}
		// Only keys present in the seed are written back, which undoes the ads and reports swap
		// and any in-place edits a test made.
		for (String key : seed.keySet()) {
			server.data("ads").add(key, seed.get(key));
		}
	}

	/** 服务器收到的这条广告、这种方式 (0 曝光, 1 点击) 的上报数 */
	private static int reports(String adId, int activateType) {
		// Linear scan; for example, two click posts for ad-text-1 make reports("ad-text-1", 1)
		// return 2.
		int n = 0;
		for (JsonElement e : server.data("ads").getAsJsonArray("reports")) {
			JsonObject r = e.getAsJsonObject();
			if (r.get("ADId").getAsString().equals(adId) && r.get("ActivateType").getAsInt() == activateType) {
				n++;
			}
		}
		return n;
	}

	/** 等服务器收到至少 count 条这样的上报, 返回收到的条数 */
	private static int until(final String adId, final int activateType, final int count) throws Exception {
		// The waitFor result is ignored: on timeout the lower count is returned and the caller's
		// assertion fails. The result may also exceed count, which lets callers assert an exact
		// number to catch duplicate posts.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reports(adId, activateType) >= count;
			}
		});
		return reports(adId, activateType);
	}

	/** 让后台任务和主线程跑一会儿 */
	private static void idle(long ms) throws Exception {
		// Wall-clock loop: idle(2000) drains the main looper roughly every 50 ms, about 40 times.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private HomePaperActivity openHome() {
		// setup runs create, start and resume; the controller is kept for teardown in restore.
		home = Robolectric.buildActivity(HomePaperActivity.class).setup();
		return home.get();
	}

	private static NewsContentActivity openArticle(boolean visible) {
		ReturnNewsDTO news = new ReturnNewsDTO();
		news.setNewsId("news-001");
		news.setTitle("article");
		ArrayList<ReturnNewsDTO> list = new ArrayList<ReturnNewsDTO>();
		list.add(news);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsContentActivity.class)
				.putExtra("news", list).putExtra("partName", "要闻").putExtra("from", "from_home_list");
		ActivityController<NewsContentActivity> c = Robolectric.buildActivity(NewsContentActivity.class, intent);
		// With visible false the activity is only created and never shown, which the first text-ad
		// test uses to check that no ads are requested.
		return visible ? c.setup().get() : c.create().get();
	}

	private static ViewGroup textAds(NewsContentActivity a) {
		return (ViewGroup) a.findViewById(R.id.adsitem_container_ll);
	}

	@Test
	public void homeShowsPictureAdSlidingIn() throws Exception {
		// Polls until the view turns VISIBLE before inspecting its background.
		final View ad = openHome().findViewById(R.id.home_ads_view);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ad.getVisibility() == View.VISIBLE;
			}
		}));
		// 解码出的广告图 (AdImage 256x40) 作为背景; 滑入动画结束时上报曝光
		assertEquals(256, ((BitmapDrawable) ad.getBackground()).getBitmap().getWidth());
		assertTrue(until("ad-home-1", 0, 1) >= 1);
		// 点它: 浏览器打开它的链接, 上报点击
		ad.performClick();
		// The started activity's data must be the ad's URL field resolved against the ad server
		// address.
		assertEquals("http://127.0.0.1:8765/Advertisement/AdPage?id=ad-home-1", shadowOf(home.get()).getNextStartedActivity().getDataString());
		// Exactly one click report, so a single tap must not post twice.
		assertEquals(1, until("ad-home-1", 1, 1));
	}

	/** 首页第 0 栏列表首行的轮播图 (还没有时为 null) */
	private static ViewPager turn(HomePaperActivity a) {
		// Each step yields null while its piece is not built yet: the pager adapter, page 0, its
		// news list, then the list adapter.
		ViewPagerAdapter pages = (ViewPagerAdapter) ((ViewPager) a.findViewById(R.id.mainViewPager)).getAdapter();
		View page = pages == null ? null : pages.getView(0);
		ListView list = page == null ? null : (ListView) page.findViewById(R.id.home_main_pager_newslistview);
		return list == null || list.getAdapter() == null ? null : ((HomeDataAdapter) list.getAdapter()).getPager();
	}

	/** 等轮播图有 count 页并停在第 item 页 */
	private static boolean showing(final HomePaperActivity a, final int count, final int item) throws Exception {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ViewPager t = turn(a);
				// The page count and the current item must both match in the same poll.
				return t != null && t.getAdapter().getCount() == count && t.getCurrentItem() == item;
			}
		});
	}

	@Test
	public void carouselShowsAdsBetweenHotNewsReportedOncePerUser() throws Exception {
		HomePaperActivity a = openHome();
		// 第一次滚动 (1 秒后) 到第 1 页: 一条轮播广告, 上报曝光
		assertTrue(showing(a, 5, 1));
		// Five pages: three hot news items plus the two carousel ads added in @Before.
		TurnViewPagerAdapter adapter = (TurnViewPagerAdapter) turn(a).getAdapter();
		// 要闻三条热点: 热点, 广告, 热点, 热点, 广告 (两条的先后看此前排到第几条)
		assertEquals("news-002", adapter.getItem(2).getNewsId());
		String ad1 = adapter.getItem(1).getADId();
		String ad2 = adapter.getItem(4).getADId();
		// Only the id prefix and the fact that the two ids differ are checked, since their order
		// varies.
		assertTrue(ad1.startsWith("t8-turn-") && ad2.startsWith("t8-turn-") && !ad1.equals(ad2));
		View row = (View) turn(a).getParent();
		// The row's title shows the current ad's Content.
		assertEquals(adapter.getItem(1).getContent(), ((TextView) row.findViewById(R.id.home_turn_title)).getText().toString());
		assertEquals(1, until(ad1, 0, 1));
		// 用户翻回第 0 页, 下一次滚动又到这条广告: 不再上报; 翻到第 3 页, 下一次滚动到第二条广告
		turn(a).setCurrentItem(0);
		// Going back to page 0 makes the next automatic scroll land on page 1 again.
		assertTrue(showing(a, 5, 1));
		turn(a).setCurrentItem(3);
		assertEquals(1, until(ad2, 0, 1));
		// Still one exposure for ad1: showing an ad again posts nothing new.
		assertEquals(1, reports(ad1, 0));
		// 点这一页 (各页按序号排开): 上报点击, 浏览器打开它的链接
		ViewPager turn = turn(a);
		for (int i = 0; i < turn.getChildCount(); i++) {
			// Pages sit side by side by position, so the current page's child has left ==
			// currentItem * width; for example, item 4 at width 480 starts at 1920.
			if (turn.getChildAt(i).getLeft() == turn.getCurrentItem() * turn.getWidth()) {
				turn.getChildAt(i).performClick();
			}
		}
		assertEquals("http://127.0.0.1:8765/Advertisement/AdPage?id=" + ad2, shadowOf(a).getNextStartedActivity().getDataString());
		assertEquals(1, until(ad2, 1, 1));
	}

	@Test
	public void articleTextAdsLoadOnScreenAndTapReportsClickWithGold() throws Exception {
		// Baseline so only requests made by this test are compared.
		int asked = server.posted("GetAdvertisement").size();
		final NewsContentActivity hidden = openArticle(false);
		idle(2000);
		// 未上屏: 不取广告
		assertEquals(asked, server.posted("GetAdvertisement").size());
		// The visible copy must load three text ads, while the hidden one created earlier still
		// has none after that.
		final NewsContentActivity a = openArticle(true);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return textAds(a).getChildCount() == 3;
			}
		}));
		assertEquals(0, textAds(hidden).getChildCount());
		TextView first = (TextView) textAds(a).getChildAt(0).findViewById(R.id.advertise_tv);
		assertEquals("文字广告：家电以旧换新", first.getText().toString());
		first.performClick();
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1:8765/Advertisement/AdPage?id=ad-text-1", browser.getDataString());
		assertEquals(1, until("ad-text-1", 1, 1));
		// 这次点击得 4 金币
		final String gold = a.getString(R.string.ads_gold_toast, 4);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(gold);
			}
		}));
		// 再点: 服务器记下, 但不再给金币, 也就没有提示
		ShadowToast.reset();
		// Second tap on the same ad.
		first.performClick();
		// Exactly two click reports: the repeat is still recorded.
		assertEquals(2, until("ad-text-1", 1, 2));
		// Gives any late toast time to appear before asserting its absence.
		idle(1000);
		assertFalse(ShadowToast.showedToast(gold));
	}

	@Test
	public void articleTextAdsShownSendOneExposureOfBothWithGold() throws Exception {
		// 这页取到两条文字广告, 各值 2 金币曝光
		JsonArray ads = server.data("ads").getAsJsonArray("ads");
		// Walks backwards so removing index i doesn't shift an unvisited element into i.
		for (int i = ads.size() - 1; i >= 0; i--) {
			JsonObject ad = ads.get(i).getAsJsonObject();
			if (ad.get("ADId").getAsString().equals("ad-text-3")) {
				ads.remove(i);
			} else if (ad.get("ProductType").getAsInt() == 2) {
				// Text ads are ProductType 2; with ad-text-3 removed, two ads at 2 gold each give
				// the toast's 4.
				ad.addProperty("BrowseGold", 2);
			}
		}
		final int sent = server.posted("SubmitAdvertisement").size();
		final NewsContentActivity a = openArticle(true);
		final String gold = a.getString(R.string.ads_gold_toast, 4);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return textAds(a).getChildCount() == 2 && ShadowToast.showedToast(gold);
			}
		}));
		// get(sent) is the first post after the baseline; the size check then shows it was the
		// only one, so it must carry both exposures.
		JsonArray dtos = JsonParser.parseString(server.posted("SubmitAdvertisement").get(sent)).getAsJsonObject().getAsJsonArray("dtos");
		assertEquals(sent + 1, server.posted("SubmitAdvertisement").size());
		assertEquals(2, dtos.size());
		for (int i = 0; i < 2; i++) {
			JsonObject dto = dtos.get(i).getAsJsonObject();
			// Expected order is ad-text-1, then ad-text-2.
			assertEquals("ad-text-" + (i + 1), dto.get("ADId").getAsString());
			assertEquals(0, dto.get("ActivateType").getAsInt());
			assertEquals(ContextDTO.getUserId(), dto.get("UserId").getAsString());
		}
	}

	@Test
	public void noNetworkNoAdsScreensStillShow() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		int asked = server.posted("GetAdvertisement").size();
		HomePaperActivity a = openHome();
		final NewsContentActivity article = openArticle(true);
		idle(2000);
		// Neither screen sends an ad request.
		assertEquals(asked, server.posted("GetAdvertisement").size());
		assertEquals(View.GONE, a.findViewById(R.id.home_ads_view).getVisibility());
		// The rest of the home screen and the article pager still show.
		assertTrue(a.findViewById(R.id.home_show_menu_new).isShown());
		assertEquals(0, textAds(article).getChildCount());
		assertTrue(article.findViewById(R.id.newscontent_viewpager).isShown());
	}
}
