/*
 * Robolectric tests for one news item's comment list, reached from home through the news page, and
 * for the write screen it opens. open stores the list controller and activity in fields, and elv,
 * adapter, first and waitCount read them. The shown, drag and compose helpers simulate finding a
 * visible view, a vertical swipe, and a round trip to the write screen whose result is passed back
 * to the host. The static shown and compose are also used by other test classes. The server is
 * restarted after every test because tests add, remove and post comments.
 */
package com.jh.news.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.google.gson.JsonObject;
import com.jh.news.AppTestBase;
import com.jh.news.R;
import com.jh.news.news.adapter.CommentAndReplyListAdapter;
import com.jh.news.news.model.ReturnCommentDTO;
import com.jh.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.concurrent.Callable;

/** 新闻的评论：列表与回复、上下拉、更多回复、写评论与回复、草稿、无网络、朗读。 */
@RunWith(RobolectricTestRunner.class)
public class NewsCommentListActivityTest extends AppTestBase {
	/**
	 * Kept so the last test can pause, stop and destroy the activity.
	 */
	private ActivityController<NewsCommentListActivity> list;
	private NewsCommentListActivity a;

	@After
	public void reloadServer() {
		server.stop();
		server = StubServer.start(8765);
	}

	/** 首页点开 news-002，点评论按钮，等评论到了 */
	void open(String account) throws Exception {
		NewsContentActivityTest.home(account);
		NewsContentActivity news = NewsContentActivityTest.tap("news-002");
		news.findViewById(R.id.newscontent_comment).performClick();
		// The list activity is built from the intent the comment button started, so it gets the
		// news id in that intent.
		list = Robolectric.buildActivity(NewsCommentListActivity.class, shadowOf(news).getNextStartedActivity()).setup();
		a = list.get();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return adapter().getGroupCount() > 0;
			}
		}));
	}

	ExpandableListView elv() {
		return (ExpandableListView) a.findViewById(R.id.elv_detail_news_comment);
	}

	CommentAndReplyListAdapter adapter() {
		return (CommentAndReplyListAdapter) elv().getExpandableListAdapter();
	}

	String first() {
		return ((ReturnCommentDTO) adapter().getGroup(0)).getContent();
	}

	boolean waitCount(final int group, final int n) throws Exception {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (group < 0 ? adapter().getGroupCount() : adapter().getChildrenCount(group)) == n;
			}
		});
	}

	/** 显示着的第一个 id 视图 */
	static View shown(View v, int id) {
		// Idles the main looper first, so pending layout and posted work finish before visibility
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		if (v.getId() == id && v.isShown()) {
			return v;
		}
		// Depth-first search; the first shown match in child order wins, and null means none was
		// found.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = shown(((ViewGroup) v).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static void drag(View v, float from, float to) {
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// Fires down at y = from, then move and up at y = to, all at x = 50; 400 to 100 is a
			// swipe up, 100 to 400 a swipe down.
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, action == MotionEvent.ACTION_DOWN ? from : to, 0));
		}
	}

	static void addComment(String id, String time) {
		JsonObject c = new JsonObject();
		c.addProperty("CommentId", id);
		c.addProperty("NewsId", "news-002");
		// The content is the id itself, so the test can check order by content.
		c.addProperty("Content", id);
		c.addProperty("CommentTime", time);
		c.addProperty("UserId", "bob");
		server.data("newsread").getAsJsonArray("comments").add(c);
	}

	/** 点 button 打开写评论界面（requestCode），输入 text 后发送或返回，结果交回 host */
	static NewsCommentActivity compose(Activity host, View button, int requestCode, String text, boolean send)
			throws Exception {
		button.performClick();
		// The button must have started the write screen for a result with the given request code.
		ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(requestCode, next.requestCode);
		final NewsCommentActivity c = Robolectric.buildActivity(NewsCommentActivity.class, next.intent).setup().get();
		// With null text the screen is returned as it was opened, and no result goes back to the
		// host.
		if (text != null) {
			((EditText) c.findViewById(R.id.news_comment_edit)).setText(text);
			if (send) {
				c.findViewById(R.id.news_comment_titlebar).findViewById(R.id.include_nav_save_button_save).performClick();
			} else {
				c.onBackPressed();
			}
			// The result of the wait is ignored; the result is passed back whether or not the
			// screen finished.
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return c.isFinishing();
				}
			});
			// Hands the write screen's result code and data back to the host, as the system would.
			shadowOf(host).receiveResult(next.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		}
		return c;
	}

	View writeButton() {
		return a.findViewById(R.id.activity_news_comment_list_titlebar).findViewById(R.id.include_nav_save_button_save);
	}

	@Test
	public void showsCommentsWithRepliesPullsAndMoreReplies() throws Exception {
		// Adds 20 older comments (minutes 10 to 29), so there are more comments than the first
		// load shows.
		for (int i = 10; i < 30; i++) {
			addComment("old" + i, "2024-05-19T10:" + i + ":00Z");
		}
		open("alice");
		// The first load must show exactly 20 groups even though more exist.
		assertTrue(waitCount(-1, 20));
		assertEquals("课后服务很实用[OK]", first());
		assertEquals(3, adapter().getChildrenCount(0));
		// Selecting the third reply of group 0 brings its reply-count row into view so it can be
		// clicked.
		elv().setSelectedChild(0, 2, true);
		shown(elv(), R.id.news_comment_list_content_count).performClick();
		assertTrue(waitCount(0, 5));
		View pull = a.findViewById(R.id.activity_news_comment_list_pull_refresh_list);
		elv().setSelection(elv().getCount() - 1);
		// The return value is ignored; the call only runs pending main-looper work before the
		// drag.
		shown(pull, 0);
		// A swipe up at the bottom loads one more comment.
		drag(pull, 400, 100);
		assertTrue(waitCount(-1, 21));
		addComment("newest", "2030-01-01T00:00:00Z");
		elv().setSelection(0);
		shown(pull, 0);
		// A swipe down at the top refreshes, so the list goes back to 20 with the newest added
		// comment first.
		drag(pull, 100, 400);
		assertTrue(waitCount(-1, 20));
		assertEquals("newest", first());
	}

	@Test
	public void commentAndReplyArePostedAndBackKeepsDraft() throws Exception {
		open("t4writer");
		compose(a, shown(elv(), R.id.news_comment_bt_toother), 1, "我也同意", true);
		// Group 0 already had 3 replies, so the new reply lands at child index 3.
		assertEquals("我也同意", ((ReturnCommentDTO) adapter().getChild(0, 3)).getContent());
		String posted = server.posted("SendComment").get(0);
		assertTrue(posted, posted.contains("c-001") && posted.contains("news-002"));
		compose(a, writeButton(), 0, "说得好", true);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "说得好".equals(first());
			}
		}));
		assertTrue(server.data("newsread").get("comments").toString().contains("\"说得好\""));
		// Leaving with back on unsent text must keep it as a draft.
		compose(a, writeButton(), 0, "没写完", false);
		// Null text reopens the write screen without touching it, so the box must hold the draft.
		NewsCommentActivity again = compose(a, writeButton(), 0, null, false);
		assertEquals("没写完", ((EditText) again.findViewById(R.id.news_comment_edit)).getText().toString());
	}

	@Test
	public void commentOnDeletedNewsSaysSoAndStays() throws Exception {
		open("t4writer");
		NewsCommentActivity c = compose(a, writeButton(), 0, null, false);
		// The news item is removed only after the write screen is open, so the send itself meets
		// the deleted news.
		server.data("news").getAsJsonArray("news").remove(NewsContentActivityTest.news("news-002"));
		((EditText) c.findViewById(R.id.news_comment_edit)).setText("晚了");
		c.findViewById(R.id.news_comment_titlebar).findViewById(R.id.include_nav_save_button_save).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("该新闻已被删除");
			}
		}));
		// The write screen stays open and the comment is not stored.
		assertFalse(c.isFinishing());
		assertFalse(server.data("newsread").get("comments").toString().contains("晚了"));
	}

	@Test
	public void withoutNetworkWriteAndReplySaySoAndOpenNothing() throws Exception {
		open("t4writer");
		// A null active network means the app sees no connection.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		for (View button : new View[] { writeButton(), shown(elv(), R.id.news_comment_bt_toother) }) {
			// Resets toasts for each button, so each check sees only that button's toast.
			ShadowToast.reset();
			button.performClick();
			assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
			// No screen may start while offline.
			assertNull(shadowOf(a).getNextStartedActivity());
		}
	}

	@Test
	public void readAloudNeedsChineseSpeaksAndStopsOnLeaving() throws Exception {
		open("alice");
		TextToSpeech tts = adapter().textSpeech;
		// Fires the init callback by hand; at this point Chinese is not marked available.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		shown(elv(), R.id.news_comment_list_voice).performClick();
		assertEquals("本机不支持中文朗读", ShadowToast.getTextOfLatestToast());
		// Without Chinese support nothing is spoken.
		assertNull(shadowOf(tts).getLastSpokenText());
		// Marks Chinese as available; init is fired again so the adapter checks the language
		// again.
		ShadowTextToSpeech.addLanguageAvailability(Locale.CHINESE);
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		shown(elv(), R.id.news_comment_list_voice).performClick();
		assertEquals("课后服务很实用[OK]", shadowOf(tts).getLastSpokenText());
		// Taking the activity through pause, stop and destroy must shut down the speech engine.
		list.pause().stop().destroy();
		assertTrue(shadowOf(tts).isShutdown());
	}
}
