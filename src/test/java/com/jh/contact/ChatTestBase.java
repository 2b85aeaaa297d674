/*
 * Base class for chat tests. Before each test it clears static self-typed fields of three
 * singleton classes, signs alice in, waits through a probe client until the relay lists alice and
 * not bob, and then connects bob as a second relay client. Activities opened through open are
 * tracked, so back and closeAll can pause, stop and destroy them. Helpers build MessageBody JSON,
 * ask the relay for online users, search a view tree by type and render list rows.
 */
package com.jh.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.util.NotificationUtil;
import com.jh.news.AppTestBase;
import com.jh.stub.MessageRelay;
import com.jh.util.GsonUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

/** 聊天测试共用：应用里登录 alice，bob 是消息中转的另一个客户端；结束时关掉打开的界面。 */
public abstract class ChatTestBase extends AppTestBase {

	protected final Context app = RuntimeEnvironment.getApplication();
	protected MessageRelay.Client bob;
	/**
	 * Controllers of the activities opened through open, torn down in closeAll.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void signIn() throws Exception {
		// 这几个单例记着先前测试的 Application（数据库、通知栏）：像新进程一样换成本测试的
		for (Class<?> c : new Class<?>[] { NotificationUtil.class, NewlyContactsHelper.class, ContactDetailHelper.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		ILoginService.getIntance().login("alice", "pw");
		// 等中转把应用的连接换到 alice：还记着 bob 时，bob 一登记就把应用的连接挤下线
		final MessageRelay.Client probe = new MessageRelay.Client("t7probe", AppSystem.getInstance().getAppId());
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				String ids = online(probe);
				return ids.contains("\"alice\"") && !ids.contains("\"bob\"");
			}
		});
		probe.close();
		bob = new MessageRelay.Client("bob", AppSystem.getInstance().getAppId());
		// Blocks up to 5000 ms for the relay's REGISTER_CLIENT reply before any test uses bob.
		bob.next("REGISTER_CLIENT", 5000);
	}

	/** 中转答出的本应用在线用户 */
	protected static String online(MessageRelay.Client who) throws Exception {
		// Sends GET_ONLINE_USER as the given client. If no reply arrives within 2000 ms, the
		// method returns "", so callers' contains checks fail and their polls try again.
		Map<String, String> ask = new HashMap<String, String>();
		ask.put("xns", "XNS_CHAT_MSG");
		ask.put("cmd", "GET_ONLINE_USER");
		ask.put("fromuid", who.userId);
		ask.put("appid", who.appId);
		who.send(ask);
		Map<String, String> answer = who.next("GET_ONLINE_USER", 2000);
		return answer == null ? "" : answer.get("userids");
	}

	@After
	public void closeAll() throws Exception {
		for (ActivityController<?> c : opened) {
			// Each remaining screen goes down in lifecycle order: pause, stop, destroy.
			c.pause().stop().destroy();
		}
		bob.close();
		// 发出的消息的回执（每 200 ms 取一次）在本测试里落地：晚到的会把下一个测试换下的数据库单例建回本测试的
		Thread.sleep(1000);
	}

	/**
	 * setup() takes the activity through create, start and resume. The controller is recorded for
	 * later teardown.
	 */
	protected <T extends Activity> T open(Class<T> c, Intent i) {
		ActivityController<T> ac = Robolectric.buildActivity(c, i).setup();
		opened.add(ac);
		return ac.get();
	}

	/**
	 * Matches by reference and returns null for an activity that was not opened through open.
	 */
	protected ActivityController<?> controller(Activity a) {
		for (ActivityController<?> c : opened) {
			if (c.get() == a) {
				return c;
			}
		}
		return null;
	}

	/** 点返回关掉界面 */
	protected void back(Activity a) {
		// The back button is clicked first, then the lifecycle is taken down. Removing the
		// controller keeps closeAll from destroying the activity a second time.
		a.findViewById(R.id.iv_retu).performClick();
		ActivityController<?> c = controller(a);
		c.pause().stop().destroy();
		opened.remove(c);
	}

	/** 对方客户端发出的消息体（MessageBody 的 JSON） */
	protected static String body(String from, String name, String message, int type) {
		MessageBody b = new MessageBody();
		b.setDate(System.currentTimeMillis());
		b.setFromid(from);
		b.setUserName(name);
		b.setMessage(message);
		b.setType(type);
		// Type 2 gets a soundtime of 2 and every other type gets 0; for example, a type 1 text
		// message has soundtime 0.
		b.setSoundtime(type == 2 ? 2 : 0);
		b.setIconPath("");
		return GsonUtil.format(b);
	}

	protected void bobSays(String message, int type) throws Exception {
		// Each call uses a fresh random message id, so repeated messages are not treated as one.
		bob.sendChat(ContextDTO.getUserId(), UUID.randomUUID().toString(), body("bob", "鲍勃", message, type));
	}

	protected static <T> T find(View v, Class<T> c) {
		// Depth-first search. The loop descends only while v is not itself a match and is a
		// ViewGroup. The method returns the first match in child order, v itself when it matches,
		// or null.
		for (int i = 0; !c.isInstance(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), c);
			if (t != null) {
				return t;
			}
		}
		return c.isInstance(v) ? c.cast(v) : null;
	}

	/** 列表第 i 行显示出来的样子 */
	protected static View row(ListView lv, int i) {
		// A null convertView makes the adapter build a fresh row, regardless of what the ListView
		// currently has laid out.
		return lv.getAdapter().getView(i, null, lv);
	}
}
