/*
 * Checks the startup work done when Robolectric creates the manifest's Application: addresses from
 * the ipfile, frequencies saved in the "common" preferences, and device and user info posted as
 * sessions to the server. It also checks that a pushed feedback reply turns into a notification.
 * Most checks poll with waitFor, since the startup results arrive over time.
 */
package com.jh.common.app.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jh.common.about.activity.FeedBackActivityNew;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.news.AppTestBase;
import com.jh.stub.MessageRelay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** 应用启动的各项任务：地址、频率、设备信息、登录用户、反馈回复，都经 manifest 里的 Application 跑到替身服务器。
 * 启动时的更新通知见 UpdateReceiverTest（正午启动，类里只一个测试）。 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest extends AppTestBase {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void addressesComeFromIpfile() {
		assertEquals("http://127.0.0.1:8765/BRCAddress/", AddressConfig.getInstance().getBRCAddress());
	}

	@Test
	public void frequenciesLandInCommonPreferences() throws Exception {
		final JsonObject freq = server.data("startup").getAsJsonObject("frequency");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The -1 default tells a missing key apart from the server's value; the wait ends
				// once location_frequence equals LocationFrequency.
				return app.getSharedPreferences("common", 0).getInt("location_frequence", -1)
						== freq.get("LocationFrequency").getAsInt();
			}
		}));
		// Once the first value is stored, LocationHour is expected to be stored too.
		assertEquals(freq.get("LocationHour").getAsInt(),
				app.getSharedPreferences("common", 0).getInt("location_hour_frequence", -1));
	}

	@Test
	public void deviceInfoIsUploaded() throws Exception {
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Any session carrying EquipmentInfo passes.
				for (JsonElement s : server.data("startup").getAsJsonArray("sessions")) {
					if (s.getAsJsonObject().has("EquipmentInfo")) {
						return true;
					}
				}
				return false;
			}
		}));
	}

	@Test
	public void signedInUserIsUploadedAtNextStart() throws Exception {
		ILoginService.getIntance().login("carol", "pw");
		// The user id is captured right after login; calling onCreate again then replays startup
		// as the next launch would.
		final String userId = ContextDTO.getUserId();
		((Application) app).onCreate();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (JsonElement s : server.data("startup").getAsJsonArray("sessions")) {
					JsonObject user = s.getAsJsonObject().getAsJsonObject("UserInfo");
					// Matches a session whose UserInfo has this user id.
					if (user != null && userId.equals(user.get("UserId").getAsString())) {
						return true;
					}
				}
				return false;
			}
		}));
	}

	@Test
	public void feedbackReplyPushedToTheUserBringsNotification() throws Exception {
		ILoginService.getIntance().login("bob", "pw");
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Push packet addressed to the message centre as a user message; its msg holds a
		// User_Feedback entry.
		final Map<String, String> packet = new HashMap<String, String>();
		packet.put("xns", "XNS_MSG_CENTER");
		packet.put("cmd", "PUSH_USER_MSG");
		packet.put("msgtype", "USER_MSG");
		packet.put("msgid", "fb-1");
		packet.put("reback", "1");
		packet.put("msg", "{\"Code\":\"User_Feedback\",\"Id\":\"fb-1\",\"subDate\":\"2026-12-01\"}");
		// One-element array so the anonymous Callable can increment a counter.
		final int[] tries = { 0 };
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 登录后套接字要过一会儿才连上：每秒推一次，直到通知出现
				if (tries[0]++ % 20 == 0) {
					MessageRelay.push(ContextDTO.getUserId(), AppSystem.getInstance().getAppId(), packet);
				}
				// Done once a notification with FeedBackActivityNew.NOTIFY_ID exists.
				return shadowOf(nm).getNotification(FeedBackActivityNew.NOTIFY_ID) != null;
			}
		}));
	}
}
