/*
 * Checks the update-notification path. The startup update check posts notification 1005; tapping
 * it shows an AlertDialog with the new version notes; confirming starts an activity typed as an
 * Android package archive. A feedback notification posted first must survive the download.
 * Class-level setup shifts the default time zone so the local hour is noon while the app is
 * created, and restores it afterwards.
 */
package com.jh.common.update;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jh.common.about.activity.FeedBackActivityNew;
import com.jh.news.AppTestBase;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/** 点更新通知：对话框给出新版本说明，确定后下载并交给安装程序；别的通知不受下载影响。 */
@RunWith(RobolectricTestRunner.class)
public class UpdateReceiverTest extends AppTestBase {

	private static TimeZone zone;

	@BeforeClass
	public static void noon() {
		// 更新通知只在 9:00-21:59：应用创建前把本地时区放到正午
		zone = TimeZone.getDefault();
		// The offset is (12 − UTC hour) hours. For example, at 08:xx UTC the offset is 4 × 3600000
		// = 14,400,000 ms, so local time reads 12:xx. At 20:xx UTC the offset is −8 hours.
		int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(new SimpleTimeZone((12 - hour) * 3600000, "noon"));
	}

	@AfterClass
	public static void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void tappingUpdateNotificationDownloadsAndStartsInstaller() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).getNotification(1005) != null;
			}
		}));
		// 一条还没看的反馈回复通知: 下载完后还在
		FeedBackActivityNew.sendNotifcation(app, "t14-feedback", "0");
		// Sending the notification's PendingIntent stands in for the user's tap.
		shadowOf(nm).getNotification(1005).contentIntent.send();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog;
			}
		}));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(d).getMessage().toString().contains("新版本：修正若干问题"));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued. Matching the package-archive MIME type singles
				// out the installer launch among other started activities.
				Intent i = shadowOf(app).peekNextStartedActivity();
				return i != null && "application/vnd.android.package-archive".equals(i.getType());
			}
		}));
		// The feedback notification posted before the tap must still be present after the
		// download.
		assertNotNull(shadowOf(nm).getNotification(FeedBackActivityNew.NOTIFY_ID));
	}
}
