package com.jh.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.service.ContactComponentService;
import com.jh.contact.view.ContactsView;
import com.jh.contact.view.SessionsView;
import com.jh.stub.MessageRelay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** 联系人界面：在线联系人一页，最近会话一页。 */
@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest extends ChatTestBase {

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
		lv.performItemClick(null, 1, 1); // 脚注
		lv.performItemClick(null, 0, 0);
		assertEquals("bob", ((ContactDTO) shadowOf(a).getNextStartedActivity().getSerializableExtra("ContactDTO")).getUserid());
		MessageRelay.Client carol = new MessageRelay.Client("carol", AppSystem.getInstance().getAppId());
		try {
			carol.next("REGISTER_CLIENT", 5000);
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
				return ContactComponentService.getInstance().QueryNewlyContacts(me, 20).size() == 2
						&& opens(nm).getComponent().getClassName().equals(ContactActivity.class.getName());
			}
		}));

		// 两人发来：通知打开联系人界面的会话页
		ContactActivity a = open(ContactActivity.class, opens(nm));
		assertEquals(1, ((ViewPager) a.findViewById(R.id.vPager)).getCurrentItem());
		ListView lv = (ListView) find(a.getWindow().getDecorView(), SessionsView.class).findViewById(R.id.lv_contacts);
		assertTrue(shows(lv, "卡罗尔 鲍勃"));
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.iv_message).getVisibility());
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.iv_message).getVisibility());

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
		controller(a).newIntent(shadowOf(chat).getNextStartedActivity());
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.iv_message).getVisibility());
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ContactComponentService.getInstance().QueryNewlyContacts(me, 20).get(0).isRead();
			}
		}));

		// 开着会话页时来的消息马上排到最前
		bobSays("again", 1);
		assertTrue(shows(lv, "鲍勃 卡罗尔"));
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.iv_message).getVisibility());
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.iv_message).getVisibility());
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
				return shadowOf(nm).getNotification(18) != null
						&& opens(nm).getComponent().getClassName().equals(ContactActivity.class.getName());
			}
		}));
	}
}
