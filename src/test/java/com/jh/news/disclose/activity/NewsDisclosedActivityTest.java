/*
 * Robolectric tests for the disclosure screen, driven through its views. Each test signs in, seeds
 * either the stub server's "Revelations" array or the local RevelationDBHelper table, then opens
 * the activity and waits until the list shows the expected count. It then checks the list, the
 * server data and the local rows against each other. The helpers stand in for the user and the
 * system: type fills the text box, pick answers the gallery request with a file, and runUploads
 * starts the upload service the app asked for. The static server's data is shared between tests,
 * so tests remove what they add or re-register the default routes.
 */
package com.jh.news.disclose.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.upload.UpLoadService;
import com.jh.common.upload.UploadAndroidService;
import com.jh.news.AppTestBase;
import com.jh.news.R;
import com.jh.news.disclose.model.RevelationDTO;
import com.jh.news.disclose.model.db.RevelationDBHelper;
import com.jh.news.more.activity.SettingActivity;
import com.jh.stub.DiscloseRoutes;
import com.jh.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.Callable;

/** 我的爆料：列表、带图发送（图片分片上传）、删除、退出登录停掉上传、重发、失败。 */
@RunWith(RobolectricTestRunner.class)
public class NewsDisclosedActivityTest extends AppTestBase {

	/**
	 * Supplies the files and cache directories for picture files, and is shadowed to read which
	 * service the app asked to start.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void anonymousSessionSettled() throws Exception {
		// 启动时的匿名登录先跑完，免得它盖过测试的登录
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ContextDTO.contextInit();
			}
		}));
	}

	@Test
	public void sendWithPictureIsListedAndHeldByServer() throws Exception {
		ILoginService.getIntance().login("alice", "pw");
		NewsDisclosedActivity a = open(2);
		// 250 * 1024 = 256000 bytes; the seed equals the size, so the bytes are the same on every
		// run.
		byte[] picture = picture(250 * 1024);
		// The UploadFile log also holds posts from earlier tests, so the count before sending is
		// the baseline for this send's pieces.
		int pieces = server.posted("UploadFile").size();
		type(a, "桥下积水很深");
		pick(a, picture);
		a.findViewById(R.id.disclose_send).performClick();
		// Sending only asks for the upload service; it does not run until this call starts it.
		runUploads();
		final ListView list = (ListView) a.findViewById(R.id.disclose_list);
		// open(2) saw the two entries already on the server, so 3 means the new one has arrived,
		// and it must sit on top in state 0.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 3 && ((RevelationDTO) list.getItemAtPosition(0)).getState() == 0;
			}
		}));
		// Throws an AssertionError if the server holds no such entry, which fails the test before
		// the finally block is reached.
		JsonObject held = serverItem("alice", "桥下积水很深");
		// The finally block takes the entry back off the shared server list even when an assertion
		// fails.
		try {
			String url = held.get("PictureUrl").getAsString();
			assertEquals("桥下积水很深", text(list.getChildAt(0), R.id.disclose_item_content));
			assertEquals(url, ((RevelationDTO) list.getItemAtPosition(0)).getPictureUrl());
			assertTrue(url.contains("GetFile?fileURL="));
			// 250 KB 分三片传完，取回的正是这张图
			assertEquals(pieces + 3, server.posted("UploadFile").size());
			// Downloads the stored picture through its URL and compares it with the bytes that
			// were picked.
			assertArrayEquals(picture, read(url));
		} finally {
			revelations().remove(held);
		}
	}

	@Test
	public void deleteOneThenAllEmptiesListAndServer() throws Exception {
		ILoginService.getIntance().login("t6delete", "pw");
		String me = ContextDTO.getUserId();
		// Seeds two server entries for this user; item builds each Id from the user id plus the
		// content.
		revelations().add(item(me, "一"));
		revelations().add(item(me, "二"));
		NewsDisclosedActivity a = open(2);
		final ListView list = (ListView) a.findViewById(R.id.disclose_list);
		// Deletes through the first row's own button; the list must shrink to 1 and the server
		// must drop one entry.
		list.getChildAt(0).findViewById(R.id.disclose_item_delete).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 1;
			}
		}));
		assertEquals(1, count(me));
		a.findViewById(R.id.disclose_delete_all).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 0;
			}
		}));
		// With no entries left, the empty-state view must be shown.
		assertEquals(View.VISIBLE, a.findViewById(R.id.disclose_empty).getVisibility());
		assertEquals(0, count(me));
	}

	@Test
	public void signOutStopsPendingUpload() throws Exception {
		ILoginService.getIntance().login("t6signout", "pw");
		String me = ContextDTO.getUserId();
		// A fresh account has no entries, so the list must start empty.
		NewsDisclosedActivity a = open(0);
		type(a, "还没传完");
		pick(a, picture(1000));
		a.findViewById(R.id.disclose_send).performClick();
		// No runUploads here, so the entry stays local and its upload task stays queued.
		final String id = RevelationDBHelper.getInstance().getRevelations(me).get(0).getId();
		assertTrue(UpLoadService.getInstance().hasTask(id));
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Clicking the login row while signed in signs the user out.
		s.findViewById(R.id.setting_login).performClick();
		// Waits for both the cancelled task and the new anonymous session, so the state check
		// below runs after sign-out has finished.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !UpLoadService.getInstance().hasTask(id) && ContextDTO.contextInit();
			}
		}));
		assertEquals(RevelationDBHelper.STOPPED, RevelationDBHelper.getInstance().getRevelations(me).get(0).getState());
		// Removes the local row so later tests with this account start empty.
		RevelationDBHelper.getInstance().delete(id);
	}

	@Test
	public void stoppedDisclosureIsResentByTap() throws Exception {
		ILoginService.getIntance().login("t6resend", "pw");
		String me = ContextDTO.getUserId();
		File file = new File(app.getFilesDir(), "stopped.jpg");
		write(file, picture(1000));
		RevelationDTO dto = new RevelationDTO();
		dto.setId("t6-stopped");
		dto.setContent("停下的爆料");
		dto.setPicturePath(file.getPath());
		dto.setState(RevelationDBHelper.STOPPED);
		// Puts a local row in STOPPED state whose picture file really exists, so a resend can read
		// it.
		RevelationDBHelper.getInstance().insert(dto, me);
		NewsDisclosedActivity a = open(1);
		final ListView list = (ListView) a.findViewById(R.id.disclose_list);
		// A stopped entry is marked in its time field with the stopped label.
		assertTrue(text(list.getChildAt(0), R.id.disclose_item_time).contains(a.getString(R.string.disclose_stopped)));
		// Tapping the row resends it; this queues an upload that runUploads then runs.
		shadowOf(list).performItemClick(0);
		runUploads();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 1 && ((RevelationDTO) list.getItemAtPosition(0)).getState() == 0;
			}
		}));
		assertEquals(1, count(me));
		// After a successful resend the local row is gone and only the server copy is left.
		assertTrue(RevelationDBHelper.getInstance().getRevelations(me).isEmpty());
		revelations().remove(serverItem(me, "停下的爆料"));
	}

	@Test
	public void refusedOrEmptySendStaysLocal() throws Exception {
		ILoginService.getIntance().login("t6refused", "pw");
		String me = ContextDTO.getUserId();
		NewsDisclosedActivity a = open(0);
		// Sending with no text must only show the no-content toast.
		a.findViewById(R.id.disclose_send).performClick();
		assertEquals(a.getString(R.string.disclose_no_content), ShadowToast.getTextOfLatestToast());
		// Replaces the SendRevelations route so every send is refused by the server.
		server.route("SendRevelations", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				return "{\"IsSuccess\":false}";
			}
		});
		try {
			type(a, "发不出去");
			a.findViewById(R.id.disclose_send).performClick();
			final ListView list = (ListView) a.findViewById(R.id.disclose_list);
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return list.getCount() == 1
							&& ((RevelationDTO) list.getItemAtPosition(0)).getState() == RevelationDBHelper.FAILED;
				}
			}));
			// A refused send stays in the local table as FAILED and never reaches the server.
			assertEquals(RevelationDBHelper.FAILED, RevelationDBHelper.getInstance().getRevelations(me).get(0).getState());
			assertEquals(0, count(me));
			// 本地的一条删除即去掉，不问服务器
			list.getChildAt(0).findViewById(R.id.disclose_item_delete).performClick();
			// Asserted without waiting, because removing a local entry is expected to take effect
			// at once.
			assertEquals(0, list.getCount());
			assertTrue(RevelationDBHelper.getInstance().getRevelations(me).isEmpty());
		} finally {
			// Puts back the default disclose routes that the refusing route replaced.
			DiscloseRoutes.register(server);
		}
	}

	/** 打开爆料页，等列表显示 n 条 */
	private NewsDisclosedActivity open(final int n) throws Exception {
		// Waits for the child views as well as the count, because the tests call getChildAt on
		// rows right after this returns.
		final NewsDisclosedActivity a = Robolectric.buildActivity(NewsDisclosedActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.disclose_list);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == n && list.getChildCount() == n;
			}
		}));
		return a;
	}

	private void type(Activity a, String text) {
		((EditText) a.findViewById(R.id.disclose_content)).setText(text);
	}

	/** 点“添加图片”，相册返回一张图 */
	private void pick(Activity a, byte[] bytes) throws Exception {
		// The file's Uri is handed back as the gallery result, so the bytes must be on disk first.
		File file = new File(app.getCacheDir(), "picked.jpg");
		write(file, bytes);
		a.findViewById(R.id.disclose_picture).performClick();
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		// Makes sure the click opened a content picker before a result is delivered to it.
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** 像系统那样启动 UpLoadService 请求的上传服务 */
	private void runUploads() {
		// Takes the next service start request the app made and checks that it targets the upload
		// service.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(UploadAndroidService.class.getName(), intent.getComponent().getClassName());
		// Runs the service as the system would: create, then onStartCommand with flags 0 and start
		// id 1.
		Robolectric.buildService(UploadAndroidService.class, intent).create().startCommand(0, 1);
	}

	private static byte[] picture(int size) {
		byte[] b = new byte[size];
		new Random(size).nextBytes(b);
		return b;
	}

	private static void write(File file, byte[] bytes) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
	}

	/**
	 * Reads the stream in 8 KB chunks until read reports no more data, then returns every byte
	 * received.
	 */
	private static byte[] read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static String text(View item, int id) {
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	private static JsonArray revelations() {
		return server.data("disclose").getAsJsonArray("Revelations");
	}

	private static JsonObject item(String user, String content) {
		JsonObject o = new JsonObject();
		// The Id joins the user id and the content, so the same user and content always give the
		// same Id.
		o.addProperty("Id", user + content);
		o.addProperty("AppId", AppSystem.getInstance().getAppId());
		o.addProperty("UserId", user);
		o.addProperty("Content", content);
		// A fixed submit time gives seeded entries a stable order.
		o.addProperty("SubTime", "2024-05-09 10:00:00");
		return o;
	}

	private static JsonObject serverItem(String user, String content) {
		// Returns the first entry whose user and content both match.
		for (JsonElement e : revelations()) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("UserId").getAsString().equals(user) && o.get("Content").getAsString().equals(content)) {
				return o;
			}
		}
		throw new AssertionError("server has no " + content);
	}

	private static int count(String user) {
		int n = 0;
		// Counts the server entries that belong to the given user, whatever their content.
		for (JsonElement e : revelations()) {
			n += e.getAsJsonObject().get("UserId").getAsString().equals(user) ? 1 : 0;
		}
		return n;
	}
}
