/*
 * Robolectric tests that sign in, open the home screen, tap a news row and then drive the news
 * content screen against the StubServer held in the inherited server field. The static home and
 * opened fields link the helpers: home(account) builds the activity that list() and tap() read,
 * and tap() records the launch that each test later feeds back with receiveResult to act as the
 * return trip. So home() must run before tap() in every test. Several tests change server.data in
 * place, which is why the class restarts the server once it ends.
 */
package com.jh.news.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.news.AppTestBase;
import com.jh.news.R;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.more.activity.SettingActivity;
import com.jh.news.news.adapter.ContentViewPagerAdapter;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.v4.HomeDataAdapter;
import com.jh.news.v4.HomePaperActivity;
import com.jh.stub.StubServer;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/** 首页点开新闻：正文、翻页、返回、已删新闻移出列表；赞、收藏、分享。 */
@RunWith(RobolectricTestRunner.class)
public class NewsContentActivityTest extends AppTestBase {
	/**
	 * Set by home(account) and read by list() and tap(); it is null until home() has run.
	 */
	static HomePaperActivity home;
	/**
	 * The most recent start-for-result made by the home screen; its intent is the key passed back
	 * to receiveResult.
	 */
	static ShadowActivity.IntentForResult opened;

	/** 各测试用各自的新闻和用户，一类测完重载服务器数据 */
	@AfterClass
	public static void reloadServer() {
		// Tests here remove news and change praise and favourite records inside server.data. A new
		// StartServer on the same port 8765 replaces those edits before later classes run.
		server.stop();
		server = StubServer.start(8765);
	}

	/** 先等启动时的匿名登录完成，再以 account 登录 */
	static void signIn(String account) throws Exception {
		// waitFor's boolean is asserted, so an initial login that never completes fails the test
		// here rather than in a later step.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ContextDTO.contextInit();
			}
		}));
		// The password is always "pw". The account decides which user record the praise and
		// favourite tests change, which is why those tests each use their own account.
		ILoginService.getIntance().login(account, "pw");
	}

	/** 登录后打开首页，等第一栏的新闻列表 */
	static ListView home(String account) throws Exception {
		signIn(account);
		// setup() takes the activity through create, start and resume. The result is kept in the
		// static field for the other helpers.
		home = Robolectric.buildActivity(HomePaperActivity.class).setup().get();
		return list();
	}

	static ListView list() throws Exception {
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView lv = (ListView) home.findViewById(R.id.home_main_pager_newslistview);
				// More than two rows must be present, so the wait passes only once news has
				// loaded, not when the adapter holds just its leading row.
				return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() > 2;
			}
		}));
		return (ListView) home.findViewById(R.id.home_main_pager_newslistview);
	}

	/**
	 * Linear search by id that returns -1 when the id is absent; the deletion test relies on that
	 * -1.
	 */
	static int indexOf(List<ReturnNewsDTO> list, String newsId) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getNewsId().equals(newsId)) {
				return i;
			}
		}
		return -1;
	}

	/** 在首页列表上点 newsId 那一行 */
	static NewsContentActivity tap(String newsId) throws Exception {
		ListView lv = list();
		HomeDataAdapter ad = (HomeDataAdapter) lv.getAdapter();
		// Adapter rows that are not in getList() come before the news, so the click position is
		// that offset plus the index. For example, with 11 rows and 10 news, news-002 at index 1
		// is clicked at position 1 + 1 = 2.
		shadowOf(lv).performItemClick(ad.getCount() - ad.getList().size() + indexOf(ad.getList(), newsId));
		// The row click must use startActivityForResult with request code 5000, which the next
		// assertion checks.
		opened = shadowOf(home).getNextStartedActivityForResult();
		// Also takes the same launch off the plain started-activity record, so the next read of
		// that record sees only later launches.
		shadowOf(home).getNextStartedActivity();
		assertEquals(5000, opened.requestCode);
		// The content screen is built from the recorded intent, so it receives exactly the extras
		// that the home screen sent.
		return Robolectric.buildActivity(NewsContentActivity.class, opened.intent).setup().get();
	}

	/** 当前页的标题|网页 */
	static String shown(NewsContentActivity a) {
		ViewPager vp = (ViewPager) a.findViewById(R.id.newscontent_viewpager);
		// Asks the pager's adapter for the view of the current item rather than searching the
		// whole activity, since several pages can hold the same view ids.
		View page = ((ContentViewPagerAdapter) vp.getAdapter()).getView(vp.getCurrentItem());
		WebView web = (WebView) page.findViewById(R.id.newscontent_vp_webview);
		// The body is "" until loadDataWithBaseURL has been called, so a poll on this string keeps
		// failing until the page is loaded.
		return ((TextView) page.findViewById(R.id.newscontent_vp_title)).getText() + "|"
				+ (shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	/** 等当前页的"标题|网页"合乎 regex（"|" 照字面） */
	static boolean waitShown(final NewsContentActivity a, final String regex) throws Exception {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the "|" is escaped. For example, "A|<html>.*" becomes "A\|<html>.*", so
				// ".*" still acts as a wildcard.
				return shown(a).matches(regex.replace("|", "\\|"));
			}
		});
	}

	/**
	 * Polls until the view's text begins with start. A prefix lets "赞 " match whatever count
	 * follows it.
	 */
	static boolean waitText(final Activity a, final int id, final String start) throws Exception {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) a.findViewById(id)).getText().toString().startsWith(start);
			}
		});
	}

	/**
	 * Returns the live element from the server's array, so remove(news(id)) removes that very
	 * element; returns null when the id is absent.
	 */
	static JsonObject news(String newsId) {
		for (JsonElement n : server.data("news").getAsJsonArray("news")) {
			if (n.getAsJsonObject().get("NewsId").getAsString().equals(newsId)) {
				return n.getAsJsonObject();
			}
		}
		return null;
	}

	@Test
	public void tapShowsArticleSwipeShowsNextBackKeepsList() throws Exception {
		// The row count is taken before the article opens so that it can be compared after the
		// return.
		int rows = home("alice").getCount();
		NewsContentActivity a = tap("news-002");
		assertTrue(waitShown(a, "新学期中小学课后服务扩面|<html>.*<p>新学期中小学课后服务扩面。本报讯.*"));
		((ViewPager) a.findViewById(R.id.newscontent_viewpager)).setCurrentItem(2);
		assertTrue(waitShown(a, "地铁三号线二期开通试运营|<html>.*<p>地铁三号线二期开通试运营。本报讯.*"));
		a.onBackPressed();
		assertTrue(a.isFinishing());
		// Robolectric does not deliver a result from one activity to another, so the result is
		// passed to the home screen by hand.
		shadowOf(home).receiveResult(opened.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		// A plain back must not add or remove rows.
		assertEquals(rows, list().getCount());
	}

	@Test
	public void newsDeletedOnServerLeavesHomeList() throws Exception {
		home("alice");
		// The row is still on the already loaded home list, but the server no longer has the
		// article when the content screen asks for it.
		server.data("news").getAsJsonArray("news").remove(news("news-005"));
		final NewsContentActivity a = tap("news-005");
		// The result is set asynchronously, after the server's reply shows the article is gone;
		// back is pressed only once that has happened.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(a).getResultCode() == Activity.RESULT_OK;
			}
		}));
		a.onBackPressed();
		shadowOf(home).receiveResult(opened.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		assertEquals(-1, indexOf(((HomeDataAdapter) list().getAdapter()).getList(), "news-005"));
	}

	@Test
	public void praiseShowsSurvivesReopenAndRemoves() throws Exception {
		// This account has its own praise record, so the counts below do not depend on other
		// tests.
		home("t4praise");
		NewsContentActivity a = tap("news-003");
		assertTrue(waitText(a, R.id.newscontent_praise, "赞 4"));
		a.findViewById(R.id.newscontent_praise).performClick();
		assertTrue(waitText(a, R.id.newscontent_praise, "已赞 5"));
		// The server's count goes from 4 to 5, matching the label.
		assertEquals(5, news("news-003").get("PraisesCount").getAsInt());
		// A coarse check: the user id appears somewhere in the serialised praise records.
		assertTrue(server.data("newsread").get("praises").toString().contains(ContextDTO.getUserId()));
		a.finish();
		// A fresh content screen must learn the praised state again rather than carry it over from
		// the finished one.
		a = tap("news-003");
		assertTrue(waitText(a, R.id.newscontent_praise, "已赞"));
		a.findViewById(R.id.newscontent_praise).performClick();
		// "赞 " with a space does not match "已赞 …", so this wait passes only after the un-praise.
		assertTrue(waitText(a, R.id.newscontent_praise, "赞 "));
		assertEquals(4, news("news-003").get("PraisesCount").getAsInt());
		assertFalse(server.data("newsread").get("praises").toString().contains(ContextDTO.getUserId()));
	}

	/** 从设置界面打开我的收藏，等它向服务器取的收藏回来（写回本地库后重列），到有 n 行 */
	static ListView favourites(final int n) throws Exception {
		// The count of earlier requests is recorded so that the first wait passes only when the
		// newly opened screen sends its own request.
		final int asked = server.posted("GetAppFavorites").size();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.setting_favourite).performClick();
		final ListView lv = (ListView) Robolectric.buildActivity(MyFavouriteActivity.class,
				shadowOf(setting).getNextStartedActivity()).setup().get().findViewById(R.id.favourite_list);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.posted("GetAppFavorites").size() > asked;
			}
		}));
		// A logged request does not mean its reply has been applied; the pause gives the
		// write-back time before rows are counted.
		Thread.sleep(500);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The count must equal n exactly, so favourites(0) also proves the list has
				// emptied.
				return lv.getAdapter().getCount() == n;
			}
		}));
		return lv;
	}

	/** 删掉第一行（确认框点确定），等列表空了 */
	static void deleteFirst(final ListView lv) throws Exception {
		// getView builds a detached row for item 0; clicking its delete button runs the same
		// handler as clicking it on screen.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.activity_my_favourite_item_content_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.news_dialog_left).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == 0;
			}
		}));
	}

	@Test
	public void favouriteShowsInListAndDeleteRemovesIt() throws Exception {
		home("t4favour");
		NewsContentActivity a = tap("news-004");
		a.findViewById(R.id.newscontent_favor).performClick();
		assertTrue(waitText(a, R.id.newscontent_favor, "已收藏"));
		ListView lv = favourites(1);
		assertEquals("春季招聘会提供岗位两万个", ((TextView) lv.getAdapter().getView(0, null, lv)
				.findViewById(R.id.activity_my_favourite_item_content_title)).getText().toString());
		// A coarse check that the server's favourite records mention the article.
		assertTrue(server.data("newsread").get("favourites").toString().contains("news-004"));
		deleteFirst(lv);
		assertFalse(server.data("newsread").get("favourites").toString().contains("news-004"));
		a.finish();
		// "已收藏" does not start with "收藏", so this prefix passes only if the reopened screen shows
		// the article as not favoured.
		assertTrue(waitText(tap("news-004"), R.id.newscontent_favor, "收藏"));
	}

	@Test
	public void favouriteOfDeletedArticleGoesWithServerMessage() throws Exception {
		home("t4favour2");
		NewsContentActivity a = tap("news-006");
		a.findViewById(R.id.newscontent_favor).performClick();
		assertTrue(waitText(a, R.id.newscontent_favor, "已收藏"));
		// The article is removed only after it has been favoured, so the favourite points at news
		// that the server no longer has.
		server.data("news").getAsJsonArray("news").remove(news("news-006"));
		deleteFirst(favourites(1));
		// The toast text is the message that the server returns for the deleted article.
		assertTrue(ShadowToast.showedToast("文章已删除"));
		// Opening the list again and waiting for zero rows checks that the favourite is gone after
		// a fresh fetch as well.
		favourites(0);
	}

	@Test
	public void shareOffersTitleAndLink() throws Exception {
		home("alice");
		NewsContentActivity a = tap("news-001");
		// The share action is wired to the save button of the title bar that is included in the
		// layout.
		a.findViewById(R.id.newscontent_titlebar).findViewById(R.id.include_nav_save_button_save).performClick();
		// The started intent is a chooser; the actual send intent is carried in its EXTRA_INTENT.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The text is passed as the assertion message, so a failure prints what was offered.
		assertTrue(text, text.contains("全市重点工程建设全面提速") && text.contains(HttpUtil.URL_NEWS_BROWSER + "news-001"));
	}
}
