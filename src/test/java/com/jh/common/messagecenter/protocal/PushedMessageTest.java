/*
 * Pushes message-center messages to the signed-in user through the MessageRelay stub and checks
 * how each kind is handled. USER_MSG password-reset and registration messages raise toasts and
 * notification 100. UP_MSG update messages post notification 1005, and tapping it leads to a
 * download dialog or a newest-version toast. BUSI_MSG news messages are stored, notified,
 * acknowledged and listed in SettingActivity. Before each test the session context is awaited,
 * alice signs in and all notifications are cleared.
 */
package com.jh.common.messagecenter.protocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ListAdapter;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.news.AppTestBase;
import com.jh.news.more.activity.SettingActivity;
import com.jh.news.more.db.NewsMessageDBHelper;
import com.jh.news.news.model.NewsMessage;
import com.jh.stub.MessageRelay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** 消息中心经中转推来的账号、升级、业务消息：各自的提示、通知，以及升级的下载或“已是最新”。
 * 启动时的自动更新检查在 AppTestBase 的凌晨 3 点不发通知（它和推来的升级共用通知号 1005）。 */
@RunWith(RobolectricTestRunner.class)
public class PushedMessageTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * Polls contextInit until it returns true, then logs in. cancelAll runs last, so later lookups
	 * by notification id see only what this test's pushes produced.
	 */
	@Before
	public void signIn() throws Exception {
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ContextDTO.contextInit();
			}
		}));
		ILoginService.getIntance().login("alice", "pw");
		nm.cancelAll();
	}

	/**
	 * Builds a PUSH_MSG frame for the relay. msgid is a one-element JSON array and msg nests the
	 * payload two arrays deep: id "t10-user" becomes ["t10-user"] and payload {..} becomes
	 * [[{..}]]. The frame is addressed to the current user id under this app's id.
	 */
	private void push(String type, String id, String json) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("xns", "XNS_PLATFORM");
		p.put("cmd", "PUSH_MSG");
		p.put("msgtype", type);
		p.put("msgid", "[\"" + id + "\"]");
		p.put("msg", "[[" + json + "]]");
		p.put("reback", "1");
		MessageRelay.push(ContextDTO.getUserId(), AppSystem.getInstance().getAppId(), p);
	}

	/**
	 * ShadowToast.showedToast matches any toast shown so far, not only the latest one. This lets a
	 * test wait for the second of two toasts.
	 */
	private boolean waitToast(final String text) throws Exception {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** 推来的升级消息的通知；点它交给 UpdateReceiver */
	private void tapUpdateNotification(String version) throws Exception {
		// VersionCode carries the version under test: "2" leads to the download dialog, and "1"
		// leads to the newest-version toast in pushedCurrentVersionSaysNewest.
		push("UP_MSG", "t10-up-" + version, "{\"PackageCode\":\"com.jh.news\",\"VersionCode\":\"" + version
				+ "\",\"PackageName\":\"news\",\"Url\":\"http://127.0.0.1:8765/APPAddress/news-2.apk\"}");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).getNotification(1005) != null;
			}
		}));
		Notification n = shadowOf(nm).getNotification(1005);
		// The notification's saved intent action must end with com.jh.updateApp.action. send()
		// then fires the PendingIntent the way a tap would.
		assertTrue(shadowOf(n.contentIntent).getSavedIntent().getAction().endsWith("com.jh.updateApp.action"));
		n.contentIntent.send();
	}

	@Test
	public void passwordResetMessageShowsToastAndNotification() throws Exception {
		push("USER_MSG", "t10-user", "{\"Code\":\"User_UpPwd\",\"Account\":\"alice\",\"Pwd\":\"pw\",\"Message\":\"新密码已生效\"}");
		assertTrue(waitToast("密码重置成功"));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).getNotification(100) != null;
			}
		}));
		assertEquals("找回密码", shadowOf(nm).getNotification(100).tickerText);
		// The relay records acknowledged msgid arrays, and the reset message's id must show up
		// there once the message is handled.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MessageRelay.acked().contains("[\"t10-user\"]");
			}
		}));
	}

	@Test
	public void registerMessageTellsNewOrExistingAccount() throws Exception {
		// IsRegistered "1" must give the already-registered toast and "0" the success toast. Both
		// reuse notification 100, whose ticker ends as 账号注册.
		push("USER_MSG", "t10-reg1", "{\"Code\":\"User_Reg\",\"Account\":\"alice\",\"Pwd\":\"pw\",\"IsRegistered\":\"1\"}");
		assertTrue(waitToast("该账号已注册，密码已重置"));
		push("USER_MSG", "t10-reg0", "{\"Code\":\"User_Reg\",\"Account\":\"alice\",\"Pwd\":\"pw\",\"IsRegistered\":\"0\"}");
		assertTrue(waitToast("注册成功"));
		assertEquals("账号注册", shadowOf(nm).getNotification(100).tickerText);
	}

	@Test
	public void newerPushedUpdateOffersDownload() throws Exception {
		tapUpdateNotification("2");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		}));
		// The dialog must be showing and ask whether to upgrade before its negative button is
		// pressed.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("发现新版本，是否升级？", shadowOf(d).getMessage().toString());
		// 暂不升级：之后的升级消息还会再问
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
	}

	@Test
	public void pushedUpdateIsNotifiedWithAnAdaptiveLauncherIcon() throws Exception {
		// 新版 Android 上的自适应启动图标
		shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(app.getPackageName(),
				new AdaptiveIconDrawable(new ColorDrawable(Color.RED), new ColorDrawable(Color.WHITE)));
		// This message is pushed directly, not tapped. The test only needs notification 1005 to be
		// posted while the launcher icon is adaptive.
		push("UP_MSG", "t10-up-icon", "{\"PackageCode\":\"com.jh.news\",\"VersionCode\":\"2\",\"PackageName\":\"news\",\"Url\":\"http://127.0.0.1:8765/APPAddress/news-2.apk\"}");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).getNotification(1005) != null;
			}
		}));
	}

	@Test
	public void pushedCurrentVersionSaysNewest() throws Exception {
		tapUpdateNotification("1");
		assertTrue(waitToast("当前版本已是最高版本"));
	}

	@Test
	public void newsBusinessMessageIsKeptNotifiedAckedAndTapListsIt() throws Exception {
		// The nanoTime suffix makes the content unique, so stored rows or notifications left from
		// earlier runs cannot match it.
		final String text = "t10 新闻消息 " + System.nanoTime();
		push("BUSI_MSG", "t10-busi", "{\"Code\":\"News_New\",\"PartId\":\"part-news\",\"Content\":\"" + text + "\"}");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				boolean kept = false;
				// One poll joins three conditions: the text is stored in NewsMessageDBHelper, some
				// notification's ticker equals the text, and the relay has the msgid acknowledged.
				for (NewsMessage m : NewsMessageDBHelper.getInstance(app).getNewsMessage()) {
					kept |= text.equals(m.getContent());
				}
				boolean shown = false;
				for (Notification n : shadowOf(nm).getAllNotifications()) {
					shown |= text.equals(String.valueOf(n.tickerText));
				}
				return kept && shown && MessageRelay.acked().contains("[\"t10-busi\"]");
			}
		}));
		// 点这条通知：打开设置页的消息列表，列着它
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (text.equals(String.valueOf(n.tickerText))) {
				n.contentIntent.send();
			}
		}
		// Idling the main looper runs the work that send() queued before the started activity is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(app).getNextStartedActivity();
		Robolectric.buildActivity(SettingActivity.class, open).setup();
		// SettingActivity shows the messages as an AlertDialog list. Each adapter item is compared
		// with the pushed text.
		ListAdapter list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
		boolean listed = false;
		for (int i = 0; i < list.getCount(); i++) {
			listed |= text.equals(list.getItem(i));
		}
		assertTrue(listed);
	}
}
