/*
 * Drives the chat screen with contact bob end to end under Robolectric. Each test opens
 * ContactDetailActivity through chat(), acts on its views, and checks two things: what the message
 * list shows, and what reaches bob's relay client or the stub file server. Helpers read the
 * ChatMsgAdapter behind the ContactDetailView and poll with waitFor until background work settles.
 * Some tests put history straight into ContactDetailHelper before the activity loads it. idle()
 * and touch() advance the main looper, while arrives() and plain sleeps deliberately do not, so
 * messages can pile up before the screen handles them.
 */
package com.jh.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.image.imageswitch.ImageShowActivity;
import com.jh.contact.adapter.ChatMsgAdapter;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.service.MessageControler;
import com.jh.contact.util.AudioTool;
import com.jh.contact.view.ContactDetailView;
import com.jh.contact.view.SoundRecordingView;
import com.jh.stub.MessageRelay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** 与 bob 的聊天界面：文字和表情、收消息与通知、历史、语音、图片、断网重发。 */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailActivityTest extends ChatTestBase {

	/**
	 * Prefix of every file URL the app sends: the configured file-server address plus a download
	 * path ending in the fileURL query key. What follows it is the URL-encoded reference that
	 * uploaded() looks up.
	 */
	private static final String FILES = AddressConfig.getInstance().getFileServerAddress()
			+ "Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/GetFile?fileURL=";

	/**
	 * Opens a fresh chat screen with bob (display name 鲍勃) passed as the ContactDTO extra. Calling
	 * it again after back() builds a new screen that must load what was stored.
	 */
	private ContactDetailActivity chat() {
		return open(ContactDetailActivity.class,
				new Intent(app, ContactDetailActivity.class).putExtra("ContactDTO", new ContactDTO("bob", "鲍勃", "")));
	}

	/**
	 * The adapter behind the message list, reached through the ContactDetailView, so tests read
	 * entities rather than rendered rows.
	 */
	private static ChatMsgAdapter list(ContactDetailActivity a) {
		return ((ContactDetailView) a.findViewById(R.id.contactdetail)).msgAdapter;
	}

	/**
	 * Rendered row i of the chat list view, through the base class's ListView overload of row.
	 */
	private static View row(ContactDetailActivity a, int i) {
		return row((ListView) a.findViewById(R.id.contactlistview), i);
	}

	/** 列表里各条消息，从上到下 */
	private static boolean shows(final ContactDetailActivity a, final String texts) throws Exception {
		// Joins every message in adapter order with a leading space and compares the result to
		// texts, retrying through waitFor. For m2 and m3 the built string is " m2 m3", which trim
		// turns into "m2 m3".
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String s = "";
				for (int i = 0; i < list(a).getCount(); i++) {
					s += " " + list(a).getItemChat(i).getMessage();
				}
				return s.trim().equals(texts);
			}
		});
	}

	/** bob 收到的下一条消息 */
	private JsonObject bobGets() throws Exception {
		// The callable cannot assign a local, so the first PUSH_MSG entry is caught in this list;
		// add returns true and ends the wait.
		final List<Map<String, String>> got = new ArrayList<Map<String, String>>();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Map<String, String> p = bob.next("PUSH_MSG", 10);
				return p != null && got.add(p);
			}
		}));
		// The msg field is a JSON array whose first element is another array. Its first string is
		// a second JSON document: the message object with fields such as message and type.
		String body = JsonParser.parseString(got.get(0).get("msg")).getAsJsonArray().get(0).getAsJsonArray().get(0).getAsString();
		return JsonParser.parseString(body).getAsJsonObject();
	}

	/** 消息里的网址所指的、文件服务器上的内容 */
	private byte[] uploaded(JsonObject msg) throws Exception {
		String url = msg.get("message").getAsString();
		assertTrue(url.startsWith(FILES));
		// Strips the prefix and URL-decodes the rest to get the key under which the stub server
		// recorded the upload. The stored Data is Base64, so decoding it gives back the bytes the
		// app sent.
		String ref = URLDecoder.decode(url.substring(FILES.length()), "UTF-8");
		return Base64.getDecoder().decode(server.data("upload").getAsJsonObject("files").getAsJsonObject(ref).get("Data").getAsString());
	}

	/** 第 i 条消息旁的标记（自己的：发送失败；对方的：未读）是否显示 */
	private static boolean marked(ContactDetailActivity a, int i) {
		return row(a, i).findViewById(R.id.chat_uploadfailorunread).getVisibility() == View.VISIBLE;
	}

	private static void send(ContactDetailActivity a, String text) {
		((EditText) a.findViewById(R.id.relative_message)).setText(text);
		a.findViewById(R.id.relative_send).performClick();
	}

	private static void sdCard() {
		// Voice and picture tests call this first, so external storage looks mounted and not full:
		// 1000 blocks in total, free and available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
	}

	private static void idle() {
		// Runs the tasks queued on the main looper that are due now, without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void textWithEmojiReachesBobShowsSentAndSurvivesReopening() throws Exception {
		ContactDetailActivity a = chat();
		// bob must receive the raw [OK] code as plain text of type 1, while our own row shows it
		// as an image.
		send(a, "hello [OK]");
		JsonObject got = bobGets();
		assertEquals("hello [OK]", got.get("message").getAsString());
		assertEquals(1, got.get("type").getAsInt());

		// 看列表自己的那一行，不另建一行（那会让同一条消息的表情在两个线程里同时解出）
		final ListView list = (ListView) a.findViewById(R.id.contactlistview);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View row = list.getChildAt(0);
				CharSequence text = row == null ? null : ((TextView) row.findViewById(R.id.chat_message)).getText();
				// "hello [OK]" is ten characters, so spans 0 to 10 cover the whole text; exactly
				// one ImageSpan means the code was rendered once.
				return text instanceof Spanned && ((Spanned) text).getSpans(0, 10, ImageSpan.class).length == 1;
			}
		}));
		// No mark on our own row means the send did not fail.
		assertFalse(marked(a, 0));

		back(a);
		// The new screen reads from storage, so both the message and its sent state must have been
		// saved.
		ContactDetailActivity again = chat();
		assertTrue(shows(again, "hello [OK]"));
		assertFalse(marked(again, 0));
	}

	@Test
	public void emojiPanelAddsCodesAndDeleteKeyRemovesWholeCode() throws Exception {
		ContactDetailActivity a = chat();
		EditText box = (EditText) a.findViewById(R.id.relative_message);
		// Starting with a stray ] checks that delete treats only a complete code as one unit.
		box.append("a]");
		// Opens the emoji panel (input toggle first, then the face button); idle lets its grid be
		// laid out before find searches the container.
		a.findViewById(R.id.relative_input).performClick();
		a.findViewById(R.id.relative_facee_facee).performClick();
		idle();
		GridView first = find(a.findViewById(R.id.relative_contains), GridView.class);
		// Item 2 inserts [OK], so the box becomes a][OK], six characters with one ImageSpan over
		// the code.
		first.performItemClick(null, 2, 2);
		assertEquals("a][OK]", box.getText().toString());
		assertEquals(1, box.getText().getSpans(0, 6, ImageSpan.class).length);
		// One press removes the whole four-character code and gives back a].
		first.performItemClick(null, 23, 23); // 删除键
		assertEquals("a]", box.getText().toString());
		// With no complete code left, delete removes a single character: a] becomes a.
		first.performItemClick(null, 23, 23);
		assertEquals("a", box.getText().toString());
	}

	@Test
	public void messageFromBobAppearsInOpenChatAndClosedChatNotifies() throws Exception {
		ContactDetailActivity a = chat();
		bobSays("hi alice", 1);
		// While the chat is open, an incoming message goes straight into the list.
		assertTrue(shows(a, "hi alice"));
		back(a);

		Thread.sleep(1000); // 消息时间记到秒
		bobSays("are you there", 1);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// With the chat closed, the next message must raise notification 18 instead.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).getNotification(18) != null;
			}
		}));
		// The notification's PendingIntent holds the intent that reopens the chat. It must show
		// bob's display name and both messages, the earlier one and the new one.
		Intent opens = shadowOf(shadowOf(nm).getNotification(18).contentIntent).getSavedIntent();
		assertEquals(ContactDetailActivity.class.getName(), opens.getComponent().getClassName());
		ContactDetailActivity b = open(ContactDetailActivity.class, opens);
		assertEquals("鲍勃", ((TextView) b.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(shows(b, "hi alice are you there"));
	}

	@Test
	public void historyShowsNewestPageAndOlderOnPullDown() throws Exception {
		List<ChatMsgEntity> old = new ArrayList<ChatMsgEntity>();
		// Eight messages one minute apart, from m0 eight minutes ago to m7 one minute ago; the
		// even ones are ours.
		for (int i = 0; i < 8; i++) {
			ChatMsgEntity e = new ChatMsgEntity();
			e.setDate(new Date(System.currentTimeMillis() - (8 - i) * 60000L));
			e.setMessage("m" + i);
			e.setType(1);
			e.setOurSelf(i % 2 == 0);
			e.setUserid(ContextDTO.getUserId());
			e.setContactDTO(new ContactDTO("bob", "鲍勃", ""));
			old.add(e);
		}
		ContactDetailHelper.getInstance(app).insert(old);
		ContactDetailActivity a = chat();
		// The first page holds only the newest six, m2 to m7; the pull-down refresh then adds m0
		// and m1 above them.
		assertTrue(shows(a, "m2 m3 m4 m5 m6 m7"));
		((ContactDetailView) a.findViewById(R.id.contactdetail)).onHeaderRefresh(null);
		assertTrue(shows(a, "m0 m1 m2 m3 m4 m5 m6 m7"));
	}

	@Test
	public void withoutNetworkSendFailsAndTapOnMarkResends() throws Exception {
		ContactDetailActivity a = chat();
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network the send fails at once; net is kept so it can be restored below.
		shadowOf(cm).setActiveNetworkInfo(null);
		send(a, "offline");
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
		assertTrue(marked(a, 0));

		shadowOf(cm).setActiveNetworkInfo(net);
		// Tapping the failure mark sends the same text again; bob must get it and the mark must
		// clear.
		row(a, 0).findViewById(R.id.chat_uploadfailorunread).performClick();
		assertEquals("offline", bobGets().get("message").getAsString());
		assertFalse(marked(a, 0));
	}

	/**
	 * Sends one touch event at x 5 and height y and runs what it queued. It then moves the main
	 * looper clock forward by thenMs, which stands for how long the finger stays down.
	 */
	private static void touch(View v, int action, int y, int thenMs) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, y, 0));
		idle();
		ShadowLooper.idleMainLooper(thenMs, TimeUnit.MILLISECONDS);
	}

	@Test
	public void recordedVoiceIsSentAsUrlAndReceivedVoiceDownloadsAndPlays() throws Exception {
		sdCard();
		final ContactDetailActivity a = chat();
		View talk = a.findViewById(R.id.relative_sendsound);
		// 按下不到一秒就松开、上滑松开：都不发
		touch(talk, MotionEvent.ACTION_DOWN, 5, 500);
		touch(talk, MotionEvent.ACTION_UP, 5, 0);
		touch(talk, MotionEvent.ACTION_DOWN, 5, 2500);
		touch(talk, MotionEvent.ACTION_UP, -80, 0);
		assertEquals(0, list(a).getCount());

		touch(talk, MotionEvent.ACTION_DOWN, 5, 0);
		// 宿主的 MediaRecorder 把声音写进录音文件
		byte[] voice = "#!AMR\n voice".getBytes("ISO-8859-1");
		// Known bytes go to the recording view's audio path, so the upload can be compared byte
		// for byte.
		Files.write(new File(((SoundRecordingView) a.findViewById(R.id.recordingview)).getAudioPath()).toPath(), voice);
		// Advancing one second at a time lets a per-second timer tick three times; the sent
		// soundtime must then be 3.
		for (int s = 0; s < 3; s++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		touch(talk, MotionEvent.ACTION_UP, 5, 0);
		JsonObject got = bobGets();
		// Type 2 is a voice message; its message field is the file URL, whose stored upload must
		// equal the recorded bytes.
		assertEquals(2, got.get("type").getAsInt());
		assertEquals(3, got.get("soundtime").getAsInt());
		assertTrue(Arrays.equals(voice, uploaded(got)));

		// bob 把这段语音发回来：下载好才显示，未听有红点，点了就放
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(2000, 0);
			}
		});
		// bob sends the same URL back. The wait ends when the second entity is shown, and its
		// message then holds a local path with the same bytes.
		bobSays(got.get("message").getAsString(), 2);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list(a).getCount() == 2 && list(a).getItemChat(1).isShow();
			}
		}));
		assertTrue(Arrays.equals(voice, Files.readAllBytes(new File(list(a).getItemChat(1).getMessage()).toPath())));
		// An incoming voice not yet heard carries the unread mark; clicking it must start playback
		// and clear the mark.
		assertTrue(marked(a, 1));
		row(a, 1).findViewById(R.id.chat_layout).performClick();
		idle();
		assertTrue(AudioTool.getInstance().isPlaying());
		assertFalse(marked(a, 1));
	}

	/** 存进图库的一张图 */
	private static Uri galleryPicture(ContactDetailActivity a, String name) throws Exception {
		// Inserts a MediaStore row called name, writes a 40 by 30 PNG through the returned Uri,
		// and returns that Uri to use as a gallery pick.
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		Uri chosen = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		OutputStream out = a.getContentResolver().openOutputStream(chosen);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return chosen;
	}

	@Test
	public void pictureFromGalleryIsSentAsUrlAndOpensFullScreen() throws Exception {
		sdCard();
		ContactDetailActivity a = chat();
		// 图库里存着一张图
		Uri chosen = galleryPicture(a, "t7.png");

		a.findViewById(R.id.relative_facee_image).performClick();
		// The image button opens a dialog whose gallery option must start an ACTION_PICK for a
		// result; the test answers it with the chosen Uri.
		ShadowDialog.getLatestDialog().findViewById(R.id.imageselect_image).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, ContactDetailActivity.RESULT_OK, new Intent().setData(chosen));
		JsonObject got = bobGets();
		// Type 3 is a picture. Tapping its row starts a viewer whose image extra is a local file
		// matching the uploaded bytes.
		assertEquals(3, got.get("type").getAsInt());
		row(a, 0).findViewById(R.id.chat_layout).performClick();
		Intent show = shadowOf(a).getNextStartedActivity();
		assertTrue(Arrays.equals(Files.readAllBytes(new File(show.getStringExtra("image")).toPath()), uploaded(got)));
		// The full-screen viewer must stay open when given that extra.
		assertFalse(open(ImageShowActivity.class, show).isFinishing());
	}

	/** 存好的、与 bob 的一条消息，secondsAgo 秒前 */
	private static ChatMsgEntity stored(String message, int type, int secondsAgo) {
		// Builds a stored entity for bob dated secondsAgo seconds before now, with ourSelf and
		// comMeg both true. Insert it before chat(), so the first page load reads it.
		ChatMsgEntity e = new ChatMsgEntity();
		e.setDate(new Date(System.currentTimeMillis() - secondsAgo * 1000L));
		e.setMessage(message);
		e.setType(type);
		e.setOurSelf(true);
		e.setComMeg(true);
		e.setUserid(ContextDTO.getUserId());
		e.setContactDTO(new ContactDTO("bob", "鲍勃", ""));
		return e;
	}

	/** 在图库里选了 chosen */
	private static void pick(ContactDetailActivity a, Uri chosen) {
		// Same path as the gallery test: image button, gallery option, then the pick result
		// carrying chosen.
		a.findViewById(R.id.relative_facee_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.imageselect_image).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, ContactDetailActivity.RESULT_OK, new Intent().setData(chosen));
	}

	/** 不处理主线程消息，等聊天界面收到 text */
	private static void arrives(String text) throws Exception {
		// Polls the static reqEntity every 50 ms, at most 400 times (about 20 s), without idling
		// the main looper. Screen work for earlier messages therefore stays queued. It returns
		// either way, and the later shows call does the checking.
		for (int i = 0; i < 400 && (ContactDetailActivity.reqEntity == null || !text.equals(ContactDetailActivity.reqEntity.getMessage())); i++) {
			Thread.sleep(50);
		}
	}

	@Test
	public void olderPageLabelsOldTopRowAgainstItsNeighbour() throws Exception {
		List<ChatMsgEntity> old = new ArrayList<ChatMsgEntity>();
		for (int i = 0; i < 8; i++) {
			// m0 is 240 s old and m7 30 s old.
			old.add(stored("m" + i, 1, (8 - i) * 30)); // 相隔半分钟：不另标时间
		}
		ContactDetailHelper.getInstance(app).insert(old);
		ContactDetailActivity a = chat();
		assertTrue(shows(a, "m2 m3 m4 m5 m6 m7"));
		((ContactDetailView) a.findViewById(R.id.contactdetail)).onHeaderRefresh(null);
		assertTrue(shows(a, "m0 m1 m2 m3 m4 m5 m6 m7"));
		// After the older page loads, m2 sits at index 2 below m1, only 30 s earlier (210 s versus
		// 180 s ago). Its date label must therefore be empty, not the label it had as the top of
		// the first page.
		assertEquals("", list(a).getItemChat(2).getDateChar());
	}

	@Test
	public void textRowReusedFromPictureRowOpensNothing() throws Exception {
		// A picture row (type 3, path /none.png) followed by a newer text row.
		ContactDetailHelper.getInstance(app).insert(Arrays.asList(stored("/none.png", 3, 120), stored("text", 1, 60)));
		ContactDetailActivity a = chat();
		assertTrue(shows(a, "/none.png text"));
		ListView lv = (ListView) a.findViewById(R.id.contactlistview);
		// Passing row 0 as convertView for position 1 forces the text row to reuse the picture
		// row's view; a click on it must start no activity.
		lv.getAdapter().getView(1, row(a, 0), lv).findViewById(R.id.chat_layout).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void twoMessagesCloseTogetherBothShow() throws Exception {
		ContactDetailActivity a = chat();
		// 第二条在第一条显示之前就到了
		bobSays("one", 1);
		// Waiting on reqEntity rather than on the list lets the second message arrive before the
		// main looper shows the first; both must appear, in order.
		arrives("one");
		bobSays("two", 1);
		arrives("two");
		assertTrue(shows(a, "one two"));
	}

	@Test
	public void notificationFromAnotherContactSwitchesOpenChat() throws Exception {
		ContactDetailActivity a = chat();
		// A second relay client, carol, sends one chat to the current user and disconnects while
		// the chat with bob is open.
		MessageRelay.Client carol = new MessageRelay.Client("carol", AppSystem.getInstance().getAppId());
		carol.sendChat(ContextDTO.getUserId(), "c1", body("carol", "卡罗尔", "yo", 1));
		carol.close();
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).getNotification(18) != null;
			}
		}));
		// Delivers the notification's intent to the open activity as a new intent; the title must
		// change to carol's name and the session id to carol.
		controller(a).newIntent(shadowOf(shadowOf(nm).getNotification(18).contentIntent).getSavedIntent());
		assertEquals("卡罗尔", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("carol", MessageControler.getInstance().getSessionId());
	}

	@Test
	public void pickedItemWithoutFileIsRefused() throws Exception {
		ContactDetailActivity a = chat();
		pick(a, Uri.parse("content://nowhere/1")); // 提供者不给游标
		// A Uri with no readable file gives the refusal toast and adds no message.
		assertEquals("不是可用的图片", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list(a).getCount());
	}

	@Test
	public void pictureUploadedButNotDeliveredStaysFailed() throws Exception {
		sdCard();
		final ContactDetailActivity a = chat();
		Uri chosen = galleryPicture(a, "t43.png");
		MessageRelay.stop(); // 消息中心断了，文件服务器还在
		// The relay is restarted in finally, so it runs again even if the wait fails.
		try {
			Thread.sleep(300); // 应用察觉连接断开
			pick(a, chosen);
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// Done when the one picture is listed, the stub server has received an
					// UploadFile post, and the row shows the failure mark.
					return list(a).getCount() == 1 && !server.posted("UploadFile").isEmpty() && marked(a, 0);
				}
			}));
		} finally {
			MessageRelay.start();
		}
		back(a);
		// On the new screen the same picture entry loads from storage and is still marked.
		ContactDetailActivity again = chat();
		assertTrue(shows(again, list(a).getItemChat(0).getMessage()));
		assertTrue(marked(again, 0));
	}
	@Test
	public void historyFromTwoDaysBackIsNotLabelledYesterday() throws Exception {
		// 本地时间是凌晨 3 点（测试基类的时区）：前天 23:30 不到 48 小时前，昨天 23:30 才是昨天
		Calendar day = Calendar.getInstance();
		// Goes back two days and sets 23:30. The loop stores d2 there, adds a day, then stores d1
		// at 23:30 yesterday. At local 3:xx, d2 is about 27.5 hours old and d1 about 3.5 hours.
		day.add(Calendar.DATE, -2);
		day.set(Calendar.HOUR_OF_DAY, 23);
		day.set(Calendar.MINUTE, 30);
		List<ChatMsgEntity> old = new ArrayList<ChatMsgEntity>();
		for (int i = 2; i > 0; i--) {
			ChatMsgEntity e = new ChatMsgEntity();
			e.setDate(day.getTime());
			e.setMessage("d" + i);
			e.setType(1);
			e.setUserid(ContextDTO.getUserId());
			e.setContactDTO(new ContactDTO("bob", "鲍勃", ""));
			old.add(e);
			day.add(Calendar.DATE, 1);
		}
		ContactDetailHelper.getInstance(app).insert(old);
		ContactDetailActivity a = chat();
		assertTrue(shows(a, "d2 d1"));
		// Row 0 holds d2: its label must end with the 23:30 evening time but not start with
		// yesterday. Row 1, d1, must read exactly yesterday at 23:30.
		String twoDaysBack = ((TextView) row(a, 0).findViewById(R.id.chat_time)).getText().toString();
		assertFalse(twoDaysBack, twoDaysBack.startsWith("昨天"));
		assertTrue(twoDaysBack, twoDaysBack.endsWith("晚上23:30"));
		assertEquals("昨天晚上23:30", ((TextView) row(a, 1).findViewById(R.id.chat_time)).getText().toString());
	}

	@Test
	public void openingChatFromNotificationWhileNextMessageIsPending() throws Exception {
		// No chat is open yet, so this first message only raises notification 18.
		bobSays("one", 1);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).getNotification(18) != null;
			}
		}));
		Thread.sleep(1000); // 消息时间记到秒
		bobSays("two", 1);
		Thread.sleep(1000); // 不处理主线程：第二条对通知的更新还在排队时就点开通知
		// Opening from the notification before the looper runs must still load both one and two.
		ContactDetailActivity b = open(ContactDetailActivity.class, shadowOf(shadowOf(nm).getNotification(18).contentIntent).getSavedIntent());
		assertTrue(shows(b, "one two"));
	}

	@Test
	public void updatesOfOneMessageLeaveOtherChatsOfTheSameSecondAlone() throws Exception {
		sdCard();
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(2000, 0);
			}
		});
		final ContactDetailActivity a = chat();
		// 从一秒的开头起：与卡罗尔的两条（没发出去的一句、没听的语音）、bob 的语音、发给 bob 的一句记在同一秒
		Thread.sleep(1000 - System.currentTimeMillis() % 1000);
		List<ChatMsgEntity> carols = new ArrayList<ChatMsgEntity>();
		// Type 1 is ours, with comMeg false and read true; type 2 is carol's, with comMeg true and
		// read false. Both are dated now.
		for (int type = 1; type <= 2; type++) {
			ChatMsgEntity e = new ChatMsgEntity();
			e.setDate(new Date());
			e.setMessage(type == 1 ? "to carol" : "carol.3gp");
			e.setType(type);
			e.setOurSelf(type == 1);
			e.setComMeg(type == 2);
			e.setRead(type == 1);
			e.setUserid(ContextDTO.getUserId());
			e.setContactDTO(new ContactDTO("carol", "卡罗尔", ""));
			carols.add(e);
		}
		ContactDetailHelper.getInstance(app).insert(carols);
		// bob's voice and our text to bob fall in the same second as carol's rows.
		bobSays(FILES + "files/voice.3gp", 2);
		send(a, "hi bob");
		// bob 的语音下好了就点来听，发给 bob 的送到了
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list(a).getCount() == 2 && list(a).getItemChat(0).isShow() && list(a).getItemChat(1).isShow();
			}
		}));
		// Both rows share a second, so their order is not fixed; the voice row is picked by type
		// before clicking it.
		row(a, list(a).getItemChat(0).getType() == 2 ? 0 : 1).findViewById(R.id.chat_layout).performClick();
		final String me = ContextDTO.getUserId();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				boolean sent = false, heard = false;
				// Reads bob's first six stored entries until one of ours has comMeg set and a
				// voice is marked read.
				for (ChatMsgEntity e : ContactDetailHelper.getInstance(app).query(me, "bob", 0, 6)) {
					sent |= e.isOurSelf() && e.isComMeg();
					heard |= e.getType() == 2 && e.isRead();
				}
				return sent && heard;
			}
		}));
		// 卡罗尔那边：那句还是原话、仍标着没发出去，语音仍是没听的
		final ContactDetailActivity c = open(ContactDetailActivity.class,
				new Intent(app, ContactDetailActivity.class).putExtra("ContactDTO", new ContactDTO("carol", "卡罗尔", "")));
		// Changes to bob's messages must leave carol's alone: her two rows, in either order, keep
		// their text and both marks.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list(c).getCount() == 2;
			}
		}));
		String texts = list(c).getItemChat(0).getMessage() + " " + list(c).getItemChat(1).getMessage();
		assertTrue(texts, texts.equals("to carol carol.3gp") || texts.equals("carol.3gp to carol"));
		assertTrue(marked(c, 0));
		assertTrue(marked(c, 1));
	}
}
