/*
 * Makes the search endpoint answer HTTP 401 and checks the app's reaction. A signed-in user gets
 * the elsewhere-login toast and a LoginActivity start with FLAG_ACTIVITY_NEW_TASK, and ends up
 * logged out. An anonymous user gets a fresh anonymous account and session, with no activity
 * started. @After re-registers the normal news routes.
 */
package com.jh.common.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.news.AppTestBase;
import com.jh.news.R;
import com.jh.news.news.activity.NewsSearchActivity;
import com.jh.stub.NewsRoutes;
import com.jh.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** 服务器答会话失效（HTTP 401）：登录用户被送去登录并看到提示；匿名用户重新匿名登录。 */
@RunWith(RobolectricTestRunner.class)
public class SessionInvalidTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	/** 用户在搜索界面搜索，服务器答 401 */
	private void searchWhileSessionInvalid() throws Exception {
		// Every SearchNewsInfos request fails with 401 until restoreRoutes runs.
		server.route("SearchNewsInfos", new StubServer.Route() {
			public String answer(StubServer.Request req) throws Exception {
				throw new StubServer.HttpError(401);
			}
		});
		NewsSearchActivity a = Robolectric.setupActivity(NewsSearchActivity.class);
		((EditText) a.findViewById(R.id.search_edit)).setText("地铁");
		// The tap sends the search that receives the 401.
		a.findViewById(R.id.search_button).performClick();
	}

	@After
	public void restoreRoutes() {
		// Puts back the standard routes, undoing the 401 override for later tests.
		NewsRoutes.register(server);
	}

	@Test
	public void signedInUserIsSentToSignInWithTheMessage() throws Exception {
		ILoginService.getIntance().login("carol", "pw");
		searchWhileSessionInvalid();
		// 提示先发出，登录界面随后在后台线程里打开
		assertTrue(waitFor(new Callable<Boolean>() {
			// Waits for both conditions, since the toast and the activity start arrive at
			// different times.
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null && app.getString(
						R.string.your_account_login_somewhere_else).equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// NEW_TASK is needed because the login screen is started from the application context, not
		// from an activity.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertFalse(ILoginService.getIntance().isUserLogin());
	}

	@Test
	public void anonymousUserIsSignedInAnonymouslyAgain() throws Exception {
		final SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
		// Starts from a known anonymous login and waits for its session.
		ILoginService.getIntance().reAnonymousLogin(app);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sp.getSession().length() > 0;
			}
		}));
		final String old = sp.getAnonymousRegisterAccount();
		// Both values are captured so the new anonymous login shows up as a change.
		final String oldSession = sp.getSession();
		searchWhileSessionInvalid();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !sp.getAnonymousRegisterAccount().equals(old) && !sp.getSession().equals(oldSession);
			}
		}));
		assertFalse(ILoginService.getIntance().isUserLogin());
		// No login screen is opened for an anonymous user.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
