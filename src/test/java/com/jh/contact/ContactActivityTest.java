/*
 * Exercises ContactActivity's two pages: the contacts page lists online relay users and cached
 * contacts, and the sessions page lists recent conversations from ContactComponentService. Tests
 * send chats from bob and carol relay clients, then poll list contents through names and shows.
 * They check the unread dot, long-press delete, notification 18 and the screen it opens, row reuse
 * that drops an old head image, and shutdown of the activity's executor. Some tests hold the
 * server's or NewlyContactsHelper's monitor so that loading is held back while they act.
 */
package com.jh.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.model.db.ContactDao;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.service.ContactComponentService;
import com.jh.contact.view.ContactsView;
import com.jh.contact.view.SessionsView;
import com.jh.stub.MessageRelay;
import com.jh.util.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** 联系人界面：在线联系人一页，最近会话一页。 */
@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest extends ChatTestBase {

	/**
	 * Joins the tv_name text of each row except trailing footers, then trims. For example, rows
	 * 卡罗尔 and 鲍勃 plus a footer give "卡罗尔 鲍勃".
	 */
	static String names(ListView lv) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			s.append(((TextView) row(lv, i).findViewById(R.id.tv_name)).getText()).append(' ');
		}
		return s.toString().trim();
	}

	/** 列表上的名字（空格隔开）合乎 regex */
	static boolean shows(final ListView lv, final String regex) throws Exception {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return names(lv).matches(regex);
			}
		});
	}

	/**
	 * Returns the intent saved in notification 18's PendingIntent, which is what tapping that
	 * notification would start.
	 */
	static Intent opens(NotificationManager nm) {
		return shadowOf(shadowOf(nm).getNotification(18).contentIntent).getSavedIntent();
	}

	@Test
	public void contactsTabListsOnlineUsersAndPullDownRefreshes() throws Exception {
		ContactActivity a = open(ContactActivity.class, new Intent());
		ContactsView page = find(a.getWindow().getDecorView(), ContactsView.class);
		ListView lv = (ListView) page.findViewById(R.id.lv_contacts);
		// 在线的别人（别的测试可能还连着谁），没有自己
		assertTrue(shows(lv, "(?!.*(爱丽丝|卡罗尔)).*鲍勃.*"));
		// With only bob listed, position 1 is the footer. If that click started anything, the next
		// assertion would read that intent instead of bob's.
		lv.performItemClick(null, 1, 1); // 脚注
		lv.performItemClick(null, 0, 0);
		assertEquals("bob", ((ContactDTO) shadowOf(a).getNextStartedActivity().getSerializableExtra("ContactDTO")).getUserid());
		MessageRelay.Client carol = new MessageRelay.Client("carol", AppSystem.getInstance().getAppId());
		try {
			carol.next("REGISTER_CLIENT", 5000);
			// The header refresh runs after carol has registered, so the refreshed list must now
			// include her.
			page.onHeaderRefresh(null);
			assertTrue(shows(lv, ".*鲍勃.*卡罗尔.*"));
		} finally {
			carol.close();
		}
		// 再打开时先显示上次的列表
		back(a);
		a = open(ContactActivity.class, new Intent());
		assertTrue(shows((ListView) find(a.getWindow().getDecorView(), ContactsView.class).findViewById(R.id.lv_contacts), ".*鲍勃.*卡罗尔.*"));
	}

	@Test
	public void sessionsTabListsNewestFirstWithUnreadDotAndLongPressDeletes() throws Exception {
		bobSays("hi", 1);
		final String me = ContextDTO.getUserId();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ContactComponentService.getInstance().QueryNewlyContacts(me, 20).size() == 1;
			}
		}));
		Thread.sleep(1100); // 会话时间记到秒
		MessageRelay.Client carol = new MessageRelay.Client("carol", AppSystem.getInstance().getAppId());
		carol.sendChat(me, "c1", body("carol", "卡罗尔", "yo", 1));
		carol.close();
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// With two senders, the notification's intent must target ContactActivity.
				return ContactComponentService.getInstance().QueryNewlyContacts(me, 20).size() == 2
						&& opens(nm).getComponent().getClassName().equals(ContactActivity.class.getName());
			}
		}));

		// 两人发来：通知打开联系人界面的会话页
		ContactActivity a = open(ContactActivity.class, opens(nm));
		// Item 1 of the pager is the sessions page, so the notification opens the conversations
		// directly.
		assertEquals(1, ((ViewPager) a.findViewById(R.id.vPager)).getCurrentItem());
		ListView lv = (ListView) find(a.getWindow().getDecorView(), SessionsView.class).findViewById(R.id.lv_contacts);
		// Newest first: carol's message came more than a second after bob's, so her row leads.
		assertTrue(shows(lv, "卡罗尔 鲍勃"));
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.iv_message).getVisibility());
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.iv_message).getVisibility());

		// Long-pressing row 1 (bob) and pressing delete must remove his session and also his
		// stored messages, so the detail query returns none.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 1), 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.listselect_deletebut).performClick();
		assertTrue(shows(lv, "卡罗尔"));
		assertEquals(1, ContactComponentService.getInstance().QueryNewlyContacts(me, 20).size());
		assertEquals(0, ContactDetailHelper.getInstance(app).query(me, "bob", 0, 6).size());

		// 读过的会话不再有红点
		lv.performItemClick(row(lv, 0), 0, 0);
		ContactDetailActivity chat = open(ContactDetailActivity.class, shadowOf(a).getNextStartedActivity());
		assertEquals("卡罗尔", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
		back(chat);
		// The intent that the closed chat started is delivered back to ContactActivity. After
		// that, the read row's dot must be gone.
		controller(a).newIntent(shadowOf(chat).getNextStartedActivity());
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.iv_message).getVisibility());
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ContactComponentService.getInstance().QueryNewlyContacts(me, 20).get(0).isRead();
			}
		}));

		// 开着会话页时来的消息马上排到最前
		bobSays("again", 1);
		// With the sessions page open, bob's new message moves him back to the top with a dot,
		// while carol's row stays read.
		assertTrue(shows(lv, "鲍勃 卡罗尔"));
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.iv_message).getVisibility());
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.iv_message).getVisibility());
	}

	static ListView list(ContactActivity a, Class<? extends View> page) {
		return (ListView) find(a.getWindow().getDecorView(), page).findViewById(R.id.lv_contacts);
	}

	/** 第 from 行的视图拿去显示第 to 行后，头像上还画着的东西 */
	static Drawable headAfterReuse(ListView lv, int from, int to) {
		// The source row must really show a head drawable; otherwise a null result after reuse
		// would prove nothing.
		View v = row(lv, from);
		assertNotNull(((ImageView) v.findViewById(R.id.iv_header)).getDrawable());
		// Passing v as convertView reuses the row for position to, so the returned drawable is
		// what is left from the earlier row.
		return ((ImageView) lv.getAdapter().getView(to, v, lv).findViewById(R.id.iv_header)).getDrawable();
	}

	String headImage() throws Exception {
		// Writes an 8×8 PNG into the cache dir and returns its path for use as a head icon path.
		File f = new File(app.getCacheDir(), "head.png");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getPath();
	}

	static boolean loaded(final ListView lv, final int rows) throws Exception {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Counts the ListView's own items, footers included, not just the adapter's data
				// rows.
				return lv.getCount() == rows;
			}
		});
	}

	@Test
	public void cachedContactsShowAndReusedRowDropsOldHead() throws Exception {
		new ContactDao(app).add4Batch(ContextDTO.getUserId(),
				Arrays.asList(new ContactDTO("bob", "鲍勃", headImage()), new ContactDTO("carol", "卡罗尔", "")));
		ContactActivity a = open(ContactActivity.class, new Intent());
		ListView lv = list(a, ContactsView.class);
		// 列表本身（不只是适配器）显示出缓存的两人和脚注
		assertTrue(loaded(lv, 3));
		assertNull(headAfterReuse(lv, 0, 1));
	}

	@Test
	public void footerTapBeforeGivenContactsLoadDoesNothing() throws Exception {
		Intent i = new Intent().putExtra("ids", new ArrayList<String>(Arrays.asList("bob")));
		ContactActivity a;
		// Holding the server's monitor keeps the contact names from being fetched. The open and
		// the tap at position 0 therefore happen before the list is filled.
		synchronized (server) { // 名字还没从服务器取回
			a = open(ContactActivity.class, i);
			list(a, ContactsView.class).performItemClick(null, 0, 0);
		}
		assertTrue(shows(list(a, ContactsView.class), "鲍勃"));
		// The tap made before loading finished must not have started any screen.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void messagesWhileChatOpenShowInSessionListAndReusedRowDropsOldHead() throws Exception {
		ContactActivity a = open(ContactActivity.class, new Intent());
		ListView lv = list(a, SessionsView.class);
		// Waits until the sessions page has finished loading, so the messages below arrive onto a
		// loaded list.
		final View loading = find(a.getWindow().getDecorView(), SessionsView.class).findViewById(R.id.loading_layout);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return loading.getVisibility() == View.GONE;
			}
		}));
		// A chat with dave is open in front while bob and carol write, so their messages belong to
		// other conversations.
		open(ContactDetailActivity.class, new Intent(app, ContactDetailActivity.class).putExtra("ContactDTO", new ContactDTO("dave", "戴夫", "")));
		MessageBody b = GsonUtil.parseMessage(body("bob", "鲍勃", "hi", 1), MessageBody.class);
		b.setIconPath(headImage());
		bob.sendChat(ContextDTO.getUserId(), "h1", GsonUtil.format(b));
		MessageRelay.Client carol = new MessageRelay.Client("carol", AppSystem.getInstance().getAppId());
		carol.sendChat(ContextDTO.getUserId(), "c1", body("carol", "卡罗尔", "yo", 1));
		carol.close();
		// 开着与别人的聊天时，列表本身也添上两行
		assertTrue(loaded(lv, 2));
		// Arrival order decides which row is bob's, so his row index is read from the displayed
		// names.
		int bobRow = names(lv).startsWith("鲍勃") ? 0 : 1;
		assertNull(headAfterReuse(lv, bobRow, 1 - bobRow));
	}

	@Test
	public void messageBeforeSessionsLoadIsKeptAndEarlyCloseIsSafe() throws Exception {
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Holding the helper's monitor keeps the recent sessions from being read out of the
		// database while the message arrives and the screen is closed.
		synchronized (NewlyContactsHelper.getInstance(app)) { // 最近会话还没从数据库读出
			ContactActivity a = open(ContactActivity.class, new Intent());
			bobSays("early", 1);
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(nm).getNotification(18) != null;
				}
			}));
			back(a);
		}
		final String me = ContextDTO.getUserId();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ContactComponentService.getInstance().QueryNewlyContacts(me, 20).size() == 1;
			}
		}));
		// After the lock is released, bob's early message must still show up when the screen is
		// opened again.
		assertTrue(shows(list(open(ContactActivity.class, new Intent()), SessionsView.class), "鲍勃"));
	}

	@Test
	public void closedScreenStopsItsPool() throws Exception {
		ContactActivity a = open(ContactActivity.class, new Intent());
		// The private executors field is read by reflection so the pool can be checked after the
		// screen closes.
		Field f = ContactActivity.class.getDeclaredField("executors");
		f.setAccessible(true);
		back(a);
		// awaitTermination returns true only if the pool has terminated within 5 seconds, which
		// requires that closing the screen shut it down.
		assertTrue(((ExecutorService) f.get(a)).awaitTermination(5, TimeUnit.SECONDS));
	}
	@Test
	public void twoSendersAtOnceNotifyAsSeveralAndOpenTheSessions() throws Exception {
		MessageRelay.Client carol = new MessageRelay.Client("carol", AppSystem.getInstance().getAppId());
		bobSays("hi", 1);
		carol.sendChat(ContextDTO.getUserId(), "c1", body("carol", "卡罗尔", "yo", 1));
		carol.close();
		Thread.sleep(1000); // 两条都在后台计过人数，主线程还没空添上第一条
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Two near-simultaneous senders must still end with notification 18 opening
				// ContactActivity.
				return shadowOf(nm).getNotification(18) != null
						&& opens(nm).getComponent().getClassName().equals(ContactActivity.class.getName());
			}
		}));
	}
}
