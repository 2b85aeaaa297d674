/*
 * Taps the settings screen's check-update button under three server setups. With a newer version,
 * the dialog content is checked and confirm starts a download. The package manager is then primed
 * so the downloaded archive carries the app's own package name and signature, and the test waits
 * for an install intent for the file. Lowering NewVersion gives the up-to-date toast, and no
 * active network gives the no-network toast.
 */
package com.jh.common.about.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jh.news.AppTestBase;
import com.jh.news.R;
import com.jh.news.more.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/** 更多里的“检查更新”：有新版本时对话框、下载、交给安装程序；没有时说已是最新；没网时说没网。 */
@RunWith(RobolectricTestRunner.class)
public class CheckUpdateViewTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Opens a fresh settings activity each time and taps check-update.
	 */
	private void checkForUpdate() {
		Robolectric.setupActivity(SettingActivity.class).findViewById(R.id.setting_check_update).performClick();
	}

	/**
	 * Compares against the latest toast only, so an earlier toast with the same text doesn't
	 * count.
	 */
	private boolean toasted(final int text) throws Exception {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return app.getString(text).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void newerVersionShowsDialogDownloadsAndStartsInstaller() throws Exception {
		checkForUpdate();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null
						&& ShadowDialog.getLatestDialog().findViewById(R.id.check_update_content) != null;
			}
		}));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		String text = ((TextView) dialog.findViewById(R.id.check_update_content)).getText().toString();
		// The message is used as failure text, so a mismatch prints the dialog content.
		assertTrue(text, text.contains("新版本：修正若干问题") && text.contains("1.00MB"));
		dialog.findViewById(R.id.chenck_update_confirm).performClick();
		// 设备认下载的包与本应用同签名
		Signature[] sign = { new Signature(new byte[] { 1, 2, 3 }) };
		// Gives the installed package the same signature array that the archive gets below.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = sign;
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = sign;
		// Download folder is external storage when it is mounted, else the app's files dir, then
		// jhDownLoad; the first file listed there is taken as the download.
		File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory() : app.getFilesDir();
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(new File(dir, "jhDownLoad").listFiles()[0].getPath(), archive);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent i = shadowOf(app).peekNextStartedActivity();
				return i != null && "application/vnd.android.package-archive".equals(i.getType());
			}
		}));
		// The file at the intent's path must exceed 5 * 1024 = 5120 bytes.
		assertTrue(new File(shadowOf(app).getNextStartedActivity().getData().getPath()).length() > 5 * 1024);
	}

	@Test
	public void noNewerVersionSaysNewest() throws Exception {
		JsonObject update = server.data("startup").getAsJsonObject("update");
		String newest = update.get("NewVersion").getAsString();
		// With NewVersion "1" the server no longer offers a newer version; finally restores the
		// original so other tests keep the update.
		update.addProperty("NewVersion", "1");
		try {
			checkForUpdate();
			assertTrue(toasted(R.string.current_is_newest));
		} finally {
			update.addProperty("NewVersion", newest);
		}
	}

	@Test
	public void withoutNetworkSaysSo() throws Exception {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		checkForUpdate();
		assertTrue(toasted(R.string.no_network));
	}
}
