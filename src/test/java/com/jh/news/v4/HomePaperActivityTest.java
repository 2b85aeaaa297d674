/*
 * Robolectric tests for the home screen, covering columns, the carousel, pull to refresh and load
 * more, caching, read marks, the online count and the back key, all against the StubServer.
 * start() keeps the ActivityController so that a test can destroy one instance and start another
 * to check what survives a restart. Helpers reach the list of each column through the ViewPager's
 * adapter and treat a missing or hidden list as -1 rows. Tests that add news, parts or stop the
 * server undo this in finally blocks, because server.data and the server are shared.
 */
package com.jh.news.v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.upload.UpLoadService;
import com.jh.news.AppTestBase;
import com.jh.news.R;
import com.jh.news.com.utils.ConfigureCache;
import com.jh.news.com.utils.MapSharedPreferencesSave;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.news.activity.NewsDialog;
import com.jh.news.news.adapter.ViewPagerAdapter;
import com.jh.news.news.model.HotSpotNewsDTO;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.stub.MessageRelay;
import com.jh.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/** 首页: 栏目、新闻列表、刷新、加载、缓存、菜单、返回键, 都经替身服务器. */
@RunWith(RobolectricTestRunner.class)
public class HomePaperActivityTest extends AppTestBase {

	/**
	 * Kept so tests can pause, resume or destroy the current screen.
	 */
	private ActivityController<HomePaperActivity> controller;

	/** 打开首页, 等第 0 栏列表有 rows 行 (-1: 不等) */
	private HomePaperActivity start(final int rows) throws Exception {
		controller = Robolectric.buildActivity(HomePaperActivity.class).setup();
		final HomePaperActivity a = controller.get();
		// With a negative rows value, the method returns without waiting.
		assertTrue(rows < 0 || until(a, 0, rows));
		return a;
	}

	private static boolean until(final HomePaperActivity a, final int page, final int rows) throws Exception {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(a, page) == rows;
			}
		});
	}

	/**
	 * Returns null until the pager has an adapter, for example while the server is down.
	 */
	private static View page(HomePaperActivity a, int page) {
		ViewPagerAdapter adapter = (ViewPagerAdapter) ((ViewPager) a.findViewById(R.id.mainViewPager)).getAdapter();
		return adapter == null ? null : adapter.getView(page);
	}

	private static ListView list(HomePaperActivity a, int page) {
		View v = page(a, page);
		return v == null ? null : (ListView) v.findViewById(R.id.home_main_pager_newslistview);
	}

	private static int rows(HomePaperActivity a, int page) {
		ListView l = list(a, page);
		// Returns -1 when the list is missing, has no adapter or is not visible, so a list hidden
		// behind a no-data panel never matches a count.
		return l == null || l.getAdapter() == null || l.getVisibility() != View.VISIBLE ? -1 : l.getAdapter().getCount();
	}

	/** 可见的文字, 按先后 */
	private static List<String> texts(View v, List<String> out) {
		// Depth-first in child order, and the whole subtree of a view that is not visible is
		// skipped; other view types add nothing.
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof TextView) {
				out.add(((TextView) v).getText().toString());
			} else if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					texts(((ViewGroup) v).getChildAt(i), out);
				}
			}
		}
		return out;
	}

	/** 手指在刷新视图上拖 dy (正为下拉) 后松开 */
	private static void pull(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		// A pull down starts 10 px from the top and a pull up starts 10 px from the bottom. For
		// example, dy = 300 gives y positions 10, 160 and 310, and dy = -300 on height h gives
		// h-10, h-160 and h-310.
		int y = dy > 0 ? 10 : v.getHeight() - 10;
		// All events share one timestamp; the two MOVE steps give the view a drag between DOWN and
		// UP.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y + dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y + dy, 0));
	}

	private static void back(Activity a) {
		// A full press sends both the down and the up events, as a key press on a device does.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static String last(List<String> bodies, String part) {
		// Scans backwards, so the most recent posted body containing part wins; returns null if
		// none contains it.
		for (int i = bodies.size() - 1; i >= 0; i--) {
			if (bodies.get(i).contains(part)) {
				return bodies.get(i);
			}
		}
		return null;
	}

	private static JsonObject news(String id, String part, String date) {
		// A deep copy of the first seeded news carries every field, so only the id, the part, the
		// title (set to the id) and the date need changing. The caller must remove it from the
		// array again.
		JsonObject n = server.data("news").getAsJsonArray("news").get(0).getAsJsonObject().deepCopy();
		n.addProperty("NewsId", id);
		n.addProperty("PartId", part);
		n.addProperty("Title", id);
		n.addProperty("CreatedDate", date);
		return n;
	}

	@Test
	public void startShowsTitleColumnsCarouselAndMenu() throws Exception {
		// The 11 rows are one carousel row followed by ten news items.
		HomePaperActivity a = start(11);
		assertEquals(NewsApplication.getDefaultNewspaperName(), ((TextView) a.findViewById(R.id.defaultpapertitle)).getText().toString());
		assertEquals("[要闻, 本地, 体育, 视频]", texts(a.findViewById(R.id.horizontalScrollView), new ArrayList<String>()).toString());
		// Item 0 is the carousel, whose item is a list of HotSpotNewsDTO rather than a single news
		// item.
		assertEquals("news-001", ((HotSpotNewsDTO) ((List<?>) list(a, 0).getAdapter().getItem(0)).get(0)).getNewsId());
		assertEquals("全市重点工程建设全面提速", ((ReturnNewsDTO) list(a, 0).getAdapter().getItem(1)).getTitle());
		assertEquals("[首页, 爆料, 服务, 金币, 更多]", texts(a.findViewById(R.id.home_show_menu_new), new ArrayList<String>()).toString());
	}

	@Test
	public void tappingColumnLoadsItsNews() throws Exception {
		HomePaperActivity a = start(11);
		((ViewGroup) ((ViewGroup) a.findViewById(R.id.horizontalScrollView)).getChildAt(0)).getChildAt(2).performClick();
		// Column 2 ("体育") has three rows and no carousel, so its item 0 is already a news item.
		assertTrue(until(a, 2, 3));
		assertEquals("城市马拉松开放报名", ((ReturnNewsDTO) list(a, 2).getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void pullDownShowsLastUpdatedAndBringsNewNews() throws Exception {
		final HomePaperActivity a = start(11);
		// The refresh time is set five minutes in the past, so the header reads "5分钟前".
		HomeSharedPrefreshUtil.getInstance().setColumnRefreshTime(new Date(System.currentTimeMillis() - 300000), "part-news");
		JsonArray all = server.data("news").getAsJsonArray("news");
		// The date is later than every seeded item, so the new item sorts first, at item 1 just
		// after the carousel.
		JsonObject fresh = news("news-t3-new", "part-news", "2030-01-01T08:00:00+08:00");
		all.add(fresh);
		try {
			ViewGroup ptr = (ViewGroup) page(a, 0).findViewById(R.id.home_main_pull_refresh_view);
			pull(ptr, 300);
			// The header is read right after the pull, before the refresh finishes and hides it.
			assertTrue(((TextView) ptr.getChildAt(0)).getText().toString().contains("上次更新: 5分钟前"));
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return "news-t3-new".equals(((ReturnNewsDTO) list(a, 0).getAdapter().getItem(1)).getNewsId());
				}
			}));
			assertEquals(View.GONE, ptr.getChildAt(0).getVisibility());
			assertTrue(last(server.posted("GetSyncData"), "part-news") != null);
		} finally {
			all.remove(fresh);
		}
	}

	@Test
	public void pullUpAddsNextPage() throws Exception {
		HomePaperActivity a = start(11);
		ListView l = list(a, 0);
		// Scrolling to the last row, and idling so that layout runs, lets the upward pull count as
		// load more.
		l.setSelection(10);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		pull(page(a, 0).findViewById(R.id.home_main_pull_refresh_view), -300);
		// 11 rows plus three older news items gives 14.
		assertTrue(until(a, 0, 14));
		// 从已有最后一条 (news-010, 2024-05-19T05:00+08:00) 之前取
		assertTrue(last(server.posted("AppParts"), "part-news").contains("\"LastTime\":" + 1716066000000L));
	}

	@Test
	public void emptyColumnShowsRetryThatLoadsOnceServerHasNews() throws Exception {
		final HomePaperActivity a = start(11);
		((ViewGroup) ((ViewGroup) a.findViewById(R.id.horizontalScrollView)).getChildAt(0)).getChildAt(3).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page(a, 3) != null && page(a, 3).findViewById(R.id.rl_partnodata).getVisibility() == View.VISIBLE;
			}
		}));
		JsonArray all = server.data("news").getAsJsonArray("news");
		JsonObject video = news("news-t3-video", "part-video", "2024-05-20T10:00:00+08:00");
		all.add(video);
		try {
			page(a, 3).findViewById(R.id.ll_partnodata).performClick();
			// The retry finds the single item added for that column.
			assertTrue(until(a, 3, 1));
			assertEquals(View.GONE, page(a, 3).findViewById(R.id.rl_partnodata).getVisibility());
		} finally {
			all.remove(video);
		}
	}

	@Test
	public void serverDownShowsNoDataPanelAndTapLoadsOnceBack() throws Exception {
		// The server is stopped before the screen starts, so its first load fails; the finally
		// restarts the server even if the wait fails.
		server.stop();
		final HomePaperActivity a;
		try {
			a = start(-1);
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return a.findViewById(R.id.netnotdate).getVisibility() == View.VISIBLE;
				}
			}));
		} finally {
			server = StubServer.start(8765);
		}
		a.findViewById(R.id.netnotdate).performClick();
		// Tapping the panel after the restart reloads the full first column.
		assertTrue(until(a, 0, 11));
		assertEquals(View.GONE, a.findViewById(R.id.netnotdate).getVisibility());
	}

	@Test
	public void secondStartShowsCachedColumnsAndNewsWithoutServer() throws Exception {
		start(11);
		// The first screen is destroyed before the server stops, so the second start can only use
		// what the first one cached.
		controller.pause().stop().destroy();
		server.stop();
		try {
			HomePaperActivity a = start(11);
			assertEquals("[要闻, 本地, 体育, 视频]", texts(a.findViewById(R.id.horizontalScrollView), new ArrayList<String>()).toString());
		} finally {
			server = StubServer.start(8765);
		}
	}

	@Test
	public void cacheOlderThanTwoDaysIsFetchedAgain() throws Exception {
		start(11);
		controller.pause().stop().destroy();
		int posts = server.posted("AppParts").size();
		start(11);
		controller.pause().stop().destroy();
		// A start shortly after the last one sends no new AppParts request.
		assertEquals(posts, server.posted("AppParts").size());
		// Three days is past the two-day limit that the test name states, so the next start sends
		// one new request.
		HomeSharedPrefreshUtil.getInstance().setLastIntoAppTime(System.currentTimeMillis() - 3 * 24 * 3600000L);
		start(11);
		assertEquals(posts + 1, server.posted("AppParts").size());
	}

	@Test
	public void refreshWithChangedColumnsRebuildsTabs() throws Exception {
		final HomePaperActivity a = start(11);
		JsonObject part = new JsonObject();
		// The new part belongs to the default paper, so a refresh of that paper should show a
		// fifth tab.
		part.addProperty("PaperId", server.data("news").get("defaultPaperId").getAsString());
		part.addProperty("PartId", "part-t3");
		part.addProperty("PartName", "财经");
		JsonArray parts = server.data("news").getAsJsonArray("parts");
		parts.add(part);
		try {
			pull(page(a, 0).findViewById(R.id.home_main_pull_refresh_view), 300);
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return texts(a.findViewById(R.id.horizontalScrollView), new ArrayList<String>()).size() == 5;
				}
			}));
			// Rebuilding the tabs must leave the first column with its 11 rows.
			assertTrue(until(a, 0, 11));
		} finally {
			parts.remove(part);
		}
	}

	@Test
	public void openedNewsShowsAsReadAfterRestart() throws Exception {
		HomePaperActivity a = start(11);
		ListView l = list(a, 0);
		// Row 2 is news-002. The position extra is 1, the row index minus the carousel row.
		l.performItemClick(null, 2, 2);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsContentActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("position", -1));
		controller.pause().stop().destroy();
		a = start(11);
		l = list(a, 0);
		// After the restart the opened row's title is grey, while the unopened row 1 stays black.
		assertEquals(Color.GRAY, title(l, 2));
		assertEquals(Color.BLACK, title(l, 1));
		assertTrue(String.valueOf(MapSharedPreferencesSave.readObjectFromShared(a)).contains("news-002"));
		// 标记只算当天的
		String today = ConfigureCache.CreenDate;
		// Changing the stored day makes the same mark count as old; the finally puts the real day
		// back for other tests.
		ConfigureCache.CreenDate = "2000-01-01";
		try {
			assertFalse(HomeDataAdapter.isRead(a, "part-news", "news-002"));
		} finally {
			ConfigureCache.CreenDate = today;
		}
	}

	private static int title(ListView l, int row) {
		View v = l.getAdapter().getView(row, null, l);
		return ((TextView) v.findViewById(R.id.news_item_title)).getCurrentTextColor();
	}

	@Test
	public void deletedNewsIsRemovedOnReturn() throws Exception {
		HomePaperActivity a = start(11);
		list(a, 0).performItemClick(null, 2, 2);
		Intent started = shadowOf(a).getNextStartedActivity();
		// These extras report news-002 at list position 1 as deleted, in the form that the content
		// screen's result takes.
		Intent result = new Intent().putExtra("newsID", "news-002").putExtra("newsPosition", 1);
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, result);
		assertEquals(10, rows(a, 0));
		// After the removal, news-003 moves up to row 2.
		assertEquals("news-003", ((ReturnNewsDTO) list(a, 0).getAdapter().getItem(2)).getNewsId());
	}

	@Test
	public void onlineCountComesFromServer() throws Exception {
		final String appId = AppSystem.getInstance().getAppId();
		final HomePaperActivity a = start(-1);
		// 应用自己登记上中转后再数; 别的应用的用户不算
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MessageRelay.online(appId).contains(ContextDTO.getUserId());
			}
		}));
		// The baseline count for this app, taken after the app's own user is listed.
		final int n = MessageRelay.online(appId).size();
		MessageRelay.Client same = new MessageRelay.Client("t13same", appId);
		MessageRelay.Client other = new MessageRelay.Client("t13other", "another-app");
		try {
			// Each client waits up to 5000 ms for its REGISTER_CLIENT step; only the client that
			// shares the app id should raise the count.
			same.next("REGISTER_CLIENT", 5000);
			other.next("REGISTER_CLIENT", 5000);
			// Pause and resume make the screen ask for the count again.
			controller.pause().resume();
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ((TextView) a.findViewById(R.id.online_userscount)).getText().toString()
							.equals(a.getString(R.string.online_num) + (n + 1));
				}
			}));
		} finally {
			// Closing both clients in the finally keeps them out of later counts.
			same.close();
			other.close();
		}
	}

	@Test
	public void backOnceToastsTwiceCloses() throws Exception {
		HomePaperActivity a = start(-1);
		back(a);
		// The first back shows a toast and keeps the screen open.
		assertEquals(a.getString(R.string.press_again_shut_down), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		back(a);
		assertTrue(a.isFinishing());
	}

	@Test
	public void backWithUploadPendingAsksFirst() throws Exception {
		HomePaperActivity a = start(-1);
		// A queued upload changes what back does.
		UpLoadService.getInstance().executeUploadTask("/t3/pending.jpg", "pending.jpg");
		try {
			back(a);
			// With an upload pending, even the second back only shows the confirm dialog.
			back(a);
			assertFalse(a.isFinishing());
			NewsDialog dialog = (NewsDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			dialog.findViewById(R.id.news_dialog_left).performClick();
			assertTrue(a.isFinishing());
			// Confirming with the left button closes the screen and leaves no upload tasks.
			assertEquals(0, UpLoadService.getInstance().getTaskSize());
		} finally {
			// Clears any leftover tasks even if an assertion fails.
			UpLoadService.getInstance().cancelAll();
		}
	}
}
