/*
 * Launches the app as a user would see it. It finds the package's launch activity through the
 * package manager, builds it with Robolectric and lets background work run. It then renders the
 * window to a 480 by 800 PNG and prints every visible non-empty text. Nothing is asserted; the run
 * exists to produce the picture and the printed text.
 */
package com.jh.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * 启动程序（README 的启动命令）：起替身服务器，用 manifest 的 Application 打开启动页，
 * 等它加载，存 target/screens/home.png，并打印屏幕上的文字。不是测试，surefire 默认不跑它。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launch intent names the activity class; asSubclass throws unless that class is an
		// Activity.
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		final Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
		// The condition never holds, so this always pumps the main looper for the full 20 seconds;
		// the false result is ignored.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return false;
			}
		});
		View root = activity.getWindow().getDecorView();
		// The decor view is measured and laid out at exactly 480 by 800 by hand, matching the
		// bitmap it is drawn into.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "home.png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== " + cls.getName() + " (target/screens/home.png)");
		print(root);
	}

	/**
	 * Walks the tree depth first in child order, skipping any hidden view together with everything
	 * under it.
	 */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
