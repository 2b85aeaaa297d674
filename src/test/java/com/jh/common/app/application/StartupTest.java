package com.jh.common.app.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jh.news.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/** 应用启动的各项任务：地址、频率、设备信息、更新检查，都经 manifest 里的 Application 跑到替身服务器。 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest extends AppTestBase {

	static {
		// 自动更新只在 9:00-21:59 提醒：把本地时区放到正午
		int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(new SimpleTimeZone((12 - hour) * 3600000, "noon"));
	}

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
				return app.getSharedPreferences("common", 0).getInt("location_frequence", -1)
						== freq.get("LocationFrequency").getAsInt();
			}
		}));
		assertEquals(freq.get("LocationHour").getAsInt(),
				app.getSharedPreferences("common", 0).getInt("location_hour_frequence", -1));
	}

	@Test
	public void deviceInfoIsUploaded() throws Exception {
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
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
	public void newerVersionBringsUpdateNotification() throws Exception {
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).getNotification(1005) != null;
			}
		}));
	}
}
