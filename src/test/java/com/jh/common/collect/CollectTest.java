/*
 * Tests behaviour collection end to end. Visiting a screen adds a row to the collect database,
 * runCollectService plays the system's part by running each CollectService start request, and the
 * upload lands in the server's startup data. Covers a successful upload that removes its rows,
 * collection turned off, a failing upload that keeps its rows, and a crash stored by the uncaught
 * handler and then sent by the error upload.
 */
package com.jh.common.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.jh.news.AppTestBase;
import com.jh.news.more.activity.SettingActivity;
import com.jh.news.news.activity.NewsSearchActivity;
import com.jh.stub.StubServer;
import com.jh.util.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** 行为收集：界面访问、崩溃记录存进收集库，按启动时取到的频率由 CollectService 上传到替身服务器。 */
@RunWith(RobolectricTestRunner.class)
public class CollectTest extends AppTestBase {
	private final Context app = RuntimeEnvironment.getApplication();
	private final DBCollectOperation db = DBCollectOperation.getInstance(app);

	/** 宿主替应用运行已请求启动的 CollectService，返回运行了几次 */
	public static int runCollectService(Context app) {
		// Drains every started-service intent, running only CollectService ones, with startIds 1,
		// 2 and so on; other services are dropped. For example, two queued CollectService starts
		// return 2.
		int n = 0;
		Intent i;
		while ((i = shadowOf((android.app.Application) app).getNextStartedService()) != null) {
			if (CollectService.class.getName().equals(i.getComponent().getClassName())) {
				Robolectric.buildService(CollectService.class, i).create().startCommand(0, ++n);
			}
		}
		return n;
	}

	/** 某个上传表（sessions/locations/operates）里 key 的值是否都已在服务器上 */
	public static boolean onServer(String part, String key, List<String> values) {
		// Entries lacking key add null; the result is true when every wanted value appears, in any
		// order.
		List<String> got = new ArrayList<String>();
		for (JsonElement e : server.data("startup").getAsJsonArray(part)) {
			JsonElement v = e.getAsJsonObject().get(key);
			got.add(v == null ? null : v.getAsString());
		}
		return got.containsAll(values);
	}

	private static String field(Object row, String key) {
		// Round-trips the row through JSON to read a field by its serialized name.
		return GsonUtil.parseMessage(GsonUtil.format(row), com.google.gson.JsonObject.class).get(key).getAsString();
	}

	private boolean hasCrash(String marker) {
		// Matches the marker anywhere in the serialized crash rows from getLoginList.
		return GsonUtil.format(db.getLoginList()).contains(marker);
	}

	private List<String> visitIds() {
		List<String> ids = new ArrayList<String>();
		for (BehaviourOperateDTO row : db.getOperationList()) {
			ids.add(field(row, "InterfaceId"));
		}
		return ids;
	}

	@Test
	public void twoVisitsAreUploadedDecodedAndRemoved() throws Exception {
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the startup frequency of 2 to arrive before visiting screens.
				return CollectConfig.getOperationFrequence(-1) == 2;
			}
		}));
		// Runs pending uploads first, so the baseline holds only rows left after them.
		runCollectService(app);
		List<String> before = visitIds();
		Robolectric.buildActivity(SettingActivity.class).setup().destroy();
		Robolectric.buildActivity(NewsSearchActivity.class).setup().destroy();
		final List<String> mine = visitIds();
		mine.removeAll(before);
		// One row per visited screen.
		assertEquals(2, mine.size());
		assertTrue(runCollectService(app) > 0);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// removeAll returns false when none of this test's ids remain, meaning the rows
				// were deleted after upload.
				return onServer("operates", "InterfaceId", mine) && !visitIds().removeAll(mine);
			}
		}));
	}

	@Test
	public void nothingIsRecordedWithCollectionOff() {
		int before = db.getOperationList().size();
		// Turned back on in finally, so a failure can't leave collection off for later tests.
		CollectConfig.enableUserDataCollection(false);
		try {
			Robolectric.buildActivity(SettingActivity.class).setup().destroy();
		} finally {
			CollectConfig.enableUserDataCollection(true);
		}
		assertEquals(before, db.getOperationList().size());
	}

	@Test
	public void failedUploadKeepsTheRows() throws Exception {
		// Every upload request throws, so the server logs the post while the app sees a failure.
		server.route("RecordUserBehaviour", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				throw new IllegalStateException("down");
			}
		});
		try {
			Robolectric.buildActivity(SettingActivity.class).setup().destroy();
			final List<String> rows = visitIds();
			final int tries = server.posted("RecordUserBehaviour").size();
			CollectService.startCollectService(app, DBCollectOperation.UploadInfoType.operation);
			runCollectService(app);
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return server.posted("RecordUserBehaviour").size() > tries;
				}
			}));
			// Lets the failure handling finish on its thread and on the main looper before the
			// rows are checked.
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(visitIds().containsAll(rows));
		} finally {
			// A fresh server on the same port drops the throwing route.
			server.stop();
			server = StubServer.start(8765);
		}
	}

	@Test
	public void crashIsStoredAndSentAtNextStart() throws Exception {
		final String marker = "crash-" + System.nanoTime();
		// 界面开的后台线程崩溃：交给进程的未捕获异常处理
		Thread t = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException(marker);
			}
		});
		// join ensures the uncaught handler has stored the crash before the check.
		t.start();
		t.join();
		assertTrue(hasCrash(marker));
		// 存下时已请求的上传不运行（进程已崩溃），下次启动时的 uploadError 任务把它发出
		while (shadowOf((android.app.Application) app).getNextStartedService() != null) {
		}
		// The empty loop above discards the start requests queued when the crash was stored;
		// checkUploadForError then queues the upload a next start would.
		db.checkUploadForError();
		assertTrue(runCollectService(app) > 0);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.data("startup").getAsJsonArray("sessions").toString().contains(marker) && !hasCrash(marker);
			}
		}));
	}
}
