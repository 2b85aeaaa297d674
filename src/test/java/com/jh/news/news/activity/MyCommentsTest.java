/*
 * Robolectric tests for the settings screen's "my comments" and "replies to me" lists.
 * fromSettings signs in, clicks a settings row and builds the activity from the intent that row
 * started, so any extras in it reach the screen. The tests edit the stub server's comments array:
 * they add a comment, mark replies deleted and restore them. waitCount polls an expandable list
 * for a group or child count. The server is restarted once after the class so later classes get
 * fresh data.
 */
package com.jh.news.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jh.news.AppTestBase;
import com.jh.news.R;
import com.jh.news.more.activity.SettingActivity;
import com.jh.news.news.model.ReturnCommentDTO;
import com.jh.stub.StubServer;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** 设置界面里的"我的评论"与"回复我的"。 */
@RunWith(RobolectricTestRunner.class)
public class MyCommentsTest extends AppTestBase {

	/** 各测试用各自的新闻和用户，一类测完重载服务器数据 */
	@AfterClass
	public static void reloadServer() {
		// The tests change the server's comment data, so a new server on the same port reloads the
		// original data.
		server.stop();
		server = StubServer.start(8765);
	}

	/** alice 登录后从设置界面点开 id 那一项 */
	static <T extends Activity> T fromSettings(int id, Class<T> c) throws Exception {
		NewsContentActivityTest.signIn("alice");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(id).performClick();
		// Builds the target from the intent the settings row started, so it gets the same extras
		// as in the app.
		return Robolectric.buildActivity(c, shadowOf(setting).getNextStartedActivity()).setup().get();
	}

	static boolean waitCount(final ExpandableListView lv, final int group, final int n) throws Exception {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ExpandableListAdapter ad = lv.getExpandableListAdapter();
				// A negative group means "count groups"; otherwise the children of that group are
				// counted.
				return group < 0 ? ad.getGroupCount() == n : ad.getChildrenCount(group) == n;
			}
		});
	}

	@Test
	public void myCommentsNewestFirstExpandRepliesAndOpenNews() throws Exception {
		JsonObject c = new JsonObject();
		c.addProperty("CommentId", "t4-mine");
		c.addProperty("NewsId", "news-003");
		c.addProperty("Content", "新的评论");
		// Its time is later than the other comment's, so it must appear as group 0.
		c.addProperty("CommentTime", "2024-05-21T08:00:00Z");
		c.addProperty("UserId", "alice");
		server.data("newsread").getAsJsonArray("comments").add(c);
		Activity a = fromSettings(R.id.setting_mycomment, MyCommentNewActivity1.class);
		ExpandableListView lv = (ExpandableListView) a.findViewById(R.id.mycomment_listview);
		assertTrue(waitCount(lv, -1, 2));
		// Clicking the more-replies button of the older comment must load its replies, giving 5
		// children.
		lv.getExpandableListAdapter().getGroupView(1, false, null, lv).findViewById(R.id.addmoredown).performClick();
		assertTrue(waitCount(lv, 1, 5));
		TextView title = (TextView) lv.getExpandableListAdapter().getGroupView(0, false, null, lv).findViewById(R.id.title);
		assertEquals("地铁三号线二期开通试运营", title.getText().toString());
		title.performClick();
		// The started intent opens the news page, which must show the title and a body matching
		// the pattern.
		assertTrue(NewsContentActivityTest.waitShown(Robolectric.buildActivity(NewsContentActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get(), "地铁三号线二期开通试运营|.*二期开通试运营，详情见正文.*"));
	}

	/** 回复取不到时展开按钮还在，重画后仍可再点取回复 */
	@Test
	public void repliesThatFailToLoadCanBeFetchedAgain() throws Exception {
		Activity a = fromSettings(R.id.setting_mycomment, MyCommentNewActivity1.class);
		final ExpandableListView lv = (ExpandableListView) a.findViewById(R.id.mycomment_listview);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getExpandableListAdapter().getGroupCount() > 0;
			}
		}));
		// Groups are newest first, so the last index is the earliest comment.
		int last = lv.getExpandableListAdapter().getGroupCount() - 1; // c-001，最早的一条
		// Marks its replies deleted before the click, so this fetch returns no replies.
		replies("c-001", true);
		final View more = lv.getExpandableListAdapter().getGroupView(last, false, null, lv).findViewById(R.id.addmoredown);
		more.performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The spinner going away shows the failed fetch has finished.
				return more.findViewById(R.id.newscomment_progress).getVisibility() == View.GONE;
			}
		}));
		replies("c-001", false);
		// Asks for a fresh group view, so the check covers a redraw and not the old view.
		View again = lv.getExpandableListAdapter().getGroupView(last, false, null, lv).findViewById(R.id.addmoredown);
		assertEquals(View.VISIBLE, again.getVisibility());
		again.performClick();
		assertTrue(waitCount(lv, last, 5));
	}

	/** 把一条评论的回复标成已删或恢复 */
	static void replies(String commentId, boolean deleted) {
		// The server object's lock is held while its JSON is changed, so other code that locks on
		// the server cannot run alongside the edit.
		synchronized (server) {
			for (JsonElement e : server.data("newsread").getAsJsonArray("comments")) {
				JsonObject c = e.getAsJsonObject();
				// Only replies, i.e. entries with a ParentId equal to the given id, are flagged;
				// the comment itself is left alone.
				if (c.has("ParentId") && commentId.equals(c.get("ParentId").getAsString())) {
					c.addProperty("IsDel", deleted);
				}
			}
		}
	}

	@Test
	public void repliesToMeListedAndReplyGoesToThatNews() throws Exception {
		Activity a = fromSettings(R.id.setting_reply_me, CommentReplyMeActivity.class);
		ExpandableListView lv = (ExpandableListView) a.findViewById(R.id.reply_me_list);
		assertTrue(waitCount(lv, -1, 5));
		assertEquals("费用怎么算", ((ReturnCommentDTO) lv.getExpandableListAdapter().getGroup(0)).getContent());
		// Replies to group 0 through the write screen, which is expected to open with request code
		// 1.
		NewsCommentListActivityTest.compose(a, NewsCommentListActivityTest.shown(lv, R.id.news_comment_bt_toother), 1,
				"按月算", true);
		// The sent reply is added to group 0 as its only child.
		assertEquals(1, lv.getExpandableListAdapter().getChildrenCount(0));
		String posted = server.posted("SendComment").get(0);
		// The posted request must name both the parent comment and its news item.
		assertTrue(posted, posted.contains("c-006") && posted.contains("news-002"));
	}
}
