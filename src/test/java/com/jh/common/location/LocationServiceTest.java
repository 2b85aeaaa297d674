/*
 * Feeds three GPS fixes through the shadow LocationManager and checks which ones reach the server.
 * A fix is saved only when enough time has passed since the last save, so the test moves the clock
 * and rewinds the service's private lastSaveTime by reflection to choose which fixes are kept.
 * CollectTest.runCollectService then uploads. The server's "startup" locations must list the first
 * and third fixes with their reverse-geocoded cities and must lack the second.
 */
package com.jh.common.location;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.JsonElement;
import com.jh.common.collect.CollectTest;
import com.jh.news.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

import java.util.concurrent.Callable;

/** 宿主定位服务给出的位置：存进收集库，攒够频率后连同反向地理编码的城市上传。 */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest extends AppTestBase {
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Builds a fix stamped with the current wall time and elapsed realtime, hands it to the
	 * location listeners, then idles the main looper so their callbacks run before the method
	 * returns.
	 */
	private void fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void fixesAreUploadedWithTheirCity() throws Exception {
		fix(39.875, 116.375);
		// 定位按 60 秒的间隔送来；保存按每小时 6 次，至少隔 10 分钟：一分钟后的这个不存
		ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
		Thread.sleep(1000);
		fix(23.125, 113.25);
		// 上次保存往前拨 10 分钟（保存的间隔按真实时钟计）
		Field last = LocationService.class.getDeclaredField("lastSaveTime");
		last.setAccessible(true);
		last.setLong(LocationService.getInstance(), last.getLong(LocationService.getInstance()) - 600000);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
		fix(31.125, 121.5);
		// The collect service must report a positive result before the test waits for its upload
		// to land.
		assertTrue(CollectTest.runCollectService(app) > 0);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				int found = 0;
				// Each row that pairs Latitude "39.875" with City 北京, or Latitude "31.125" with
				// 上海, counts once. The poll succeeds only when exactly two such rows are found.
				for (JsonElement e : server.data("startup").getAsJsonArray("locations")) {
					String row = e.toString();
					if (row.contains("\"Latitude\":\"39.875\"") && row.contains("\"City\":\"北京\"")
							|| row.contains("\"Latitude\":\"31.125\"") && row.contains("\"City\":\"上海\"")) {
						found++;
					}
				}
				return found == 2;
			}
		}));
		// The 23.125 fix came about a minute after the first save, so it must never have been
		// stored or uploaded.
		assertFalse(server.data("startup").getAsJsonArray("locations").toString().contains("\"Latitude\":\"23.125\""));
	}
}
