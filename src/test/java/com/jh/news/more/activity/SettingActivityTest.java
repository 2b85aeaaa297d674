/*
 * Robolectric tests for the settings screen and what it opens. One group checks that the home page
 * and each settings row start the expected activity, using the opens helper. Another checks that
 * the image-loading choice is kept and that the home list follows it. The rest cover the publisher
 * logo, the stored news messages, and sign-in and sign-out through LoginActivity. The static
 * helpers text, homeImageIsDefault and signIn are shared by the tests, and signIn is also used
 * outside this class.
 */
package com.jh.news.more.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jh.common.about.activity.FeedBackActivityNew;
import com.jh.common.bean.ContextDTO;
import com.jh.common.image.BitmapCache;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.contact.ContactActivity;
import com.jh.news.AppTestBase;
import com.jh.news.R;
import com.jh.news.disclose.activity.NewsDisclosedActivity;
import com.jh.news.more.db.NewsMessageDBHelper;
import com.jh.news.news.activity.CommentReplyMeActivity;
import com.jh.news.news.activity.MyCommentNewActivity1;
import com.jh.news.news.activity.MyFavouriteActivity;
import com.jh.news.news.activity.NewsSearchActivity;
import com.jh.news.news.activity.PaperActivity;
import com.jh.news.news.model.NewsMessage;
import com.jh.news.v4.HomePaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** 更多：从首页打开，各行打开各自的界面；图片加载方式；发布者标志；新闻消息。 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends AppTestBase {

	/** 点 id 打开 screen 这个界面 */
	static void opens(Activity a, int id, Class<?> screen) {
		// Drains activities started earlier, so the check below sees only the one this click
		// starts.
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
		a.findViewById(id).performClick();
		assertEquals(screen.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void moreOpensSettingsWhoseRowsOpenTheirScreens() {
		HomePaperActivity home = Robolectric.setupActivity(HomePaperActivity.class);
		opens(home, R.id.more_iv, SettingActivity.class);
		// A fresh settings screen is set up directly, rather than from the intent the home page
		// started.
		SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
		// The about row's app name must end with the expected suffix.
		assertTrue(text(s, R.id.layout_about_textview_appname).endsWith("1.0"));
		opens(s, R.id.setting_mycomment, MyCommentNewActivity1.class);
		opens(s, R.id.setting_reply_me, CommentReplyMeActivity.class);
		opens(s, R.id.setting_favourite, MyFavouriteActivity.class);
		opens(s, R.id.setting_search, NewsSearchActivity.class);
		opens(s, R.id.setting_papers, PaperActivity.class);
		opens(s, R.id.setting_feedback, FeedBackActivityNew.class);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 首页第一条带图新闻是否只显示默认图（列表未出时为 null） */
	static Boolean homeImageIsDefault(HomePaperActivity home) {
		ListView list = (ListView) home.findViewById(R.id.home_main_pager_newslistview);
		ListAdapter a = list == null ? null : list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItemViewType(i) == 1) {
				// Inflates a fresh row view from the adapter, so the result does not depend on
				// which rows are on screen.
				ImageView image = (ImageView) a.getView(i, null, list).findViewById(R.id.news_item_image);
				if (image.getVisibility() == View.VISIBLE) {
					// True only when the drawable came from the default photo resource.
					return shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.default_news_photo;
				}
			}
		}
		// Null means the list is not ready yet, so callers keep waiting rather than fail.
		return null;
	}

	private void chooseAndOpenHome(int radio, final boolean defaultImage) throws Exception {
		// The choice is made on one settings instance and read by a new home activity, so it must
		// have been stored.
		Robolectric.setupActivity(SettingActivity.class).findViewById(radio).performClick();
		final HomePaperActivity home = Robolectric.setupActivity(HomePaperActivity.class);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Boolean.equals(null) is false, so the wait goes on until homeImageIsDefault
				// finds a visible image.
				return Boolean.valueOf(defaultImage).equals(homeImageIsDefault(home));
			}
		}));
	}

	@Test
	public void imageChoiceIsKeptAndHomeListFollowsIt() throws Exception {
		chooseAndOpenHome(R.id.setting_load_always, false);
		chooseAndOpenHome(R.id.setting_load_never, true);
		// A third settings screen must show the last choice, the never-load option, as checked.
		SettingActivity again = Robolectric.setupActivity(SettingActivity.class);
		assertTrue(((RadioButton) again.findViewById(R.id.setting_load_never)).isChecked());
	}

	@Test
	public void publisherRowShowsTheOwnersLogo() throws Exception {
		// Clears the bitmap cache so the logo has to be fetched from the server.
		BitmapCache.getInstance().clearCache();
		final ImageView logo = (ImageView) Robolectric.setupActivity(SettingActivity.class)
				.findViewById(R.id.setting_publisher_logo);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A created-from resource id of -1 means the drawable is not a bundled resource,
				// i.e. the fetched logo.
				return logo.getDrawable() != null && shadowOf(logo.getDrawable()).getCreatedFromResId() == -1;
			}
		}));
		// Proves the thumbnail request asked for the owner's logo file.
		assertTrue(server.posted("GetImageThumbnail").toString().contains("imgURL=org-logo.png"));
	}

	@Test
	public void messagesRowListsStoredMessagesAndClearEmptiesIt() {
		SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
		NewsMessageDBHelper db = NewsMessageDBHelper.getInstance(s);
		// Clears the table first so the dialog's first item is the message inserted here.
		db.clear();
		NewsMessage m = new NewsMessage();
		m.setId("m1");
		m.setContent("晚报已更新");
		db.insert(m);
		s.findViewById(R.id.setting_message).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("晚报已更新", d.getListView().getAdapter().getItem(0) + "");
		// The positive button clears the messages; idling the main looper runs any posted work
		// before the table is checked.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(db.getNewsMessage().isEmpty());
	}

	@Test
	public void signInOpensDiscloseAndCircleAndSignOutTurnsAnonymous() throws Exception {
		HomePaperActivity home = Robolectric.setupActivity(HomePaperActivity.class);
		// Before sign-in, the circle icon on home leads to the login screen.
		opens(home, R.id.quanzi, LoginActivity.class);
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		opens(c.get(), R.id.setting_login, LoginActivity.class);
		final LoginActivity login = signIn("bob", "pw");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		}));
		// Pausing and resuming makes the settings screen redraw its account label after the login.
		c.pause().resume();
		assertEquals("鲍勃", text(c.get(), R.id.setting_account));
		// The same home icons now open the disclosure and contact screens directly.
		opens(home, R.id.revelations_iv, NewsDisclosedActivity.class);
		opens(home, R.id.quanzi, ContactActivity.class);
		c.get().findViewById(R.id.setting_login).performClick();
		// After the sign-out click the label must read "not logged in" at once, without waiting.
		assertEquals(c.get().getString(R.string.not_login), text(c.get(), R.id.setting_account));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until an anonymous user id replaces the signed-in one; a null id means the
				// new session is not in place yet.
				return ContextDTO.getUserId() != null && !"bob".equals(ContextDTO.getUserId());
			}
		}));
		assertFalse(ILoginService.getIntance().isUserLogin());
	}

	@Test
	public void emptyAccountIsRefused() {
		LoginActivity login = signIn("", "pw");
		assertEquals(login.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
		// An empty account keeps the login screen open and leaves no user logged in.
		assertFalse(login.isFinishing());
		assertFalse(ILoginService.getIntance().isUserLogin());
	}

	static LoginActivity signIn(String account, String pwd) {
		// Each call builds a new login screen, submits, and returns it without waiting for the
		// result.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(pwd);
		login.findViewById(R.id.login_submit).performClick();
		return login;
	}
}
