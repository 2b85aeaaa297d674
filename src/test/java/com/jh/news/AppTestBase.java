/*
 * Base for app tests. Before each test class it fixes the default time zone so local time is about
 * 3 a.m., and it starts the stub server on port 8765 only while the static field is null. waitFor
 * pumps the main looper until a condition holds.
 */
package com.jh.news;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jh.stub.StubServer;

import org.junit.BeforeClass;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * 测试基类：在应用启动前起好替身服务器（进程内，一个沙箱一次），并提供等待后台任务的办法。
 */
public abstract class AppTestBase {

	protected static StubServer server;

	@BeforeClass
	public static void startServer() {
		// 启动时的自动更新检查只在 9:00-21:59 发通知：默认放到凌晨 3 点，不随跑测试的钟点变；要通知的测试自己改到正午
		int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// For a UTC hour of 14 the offset is (3 - 14) h = -11 h, giving 3:xx local time; at hour 0
		// it is +3 h.
		TimeZone.setDefault(new SimpleTimeZone((3 - hour) * 3600000, "night"));
		if (server == null) {
			server = StubServer.start(8765);
		}
	}

	/** 反复处理主线程消息，直到条件成立（最多 20 秒）；条件在服务器锁内求值，读它的数据时不与请求并发。 */
	public static boolean waitFor(Callable<Boolean> done) throws Exception {
		// Each round idles, checks, then sleeps 50 ms, so there are about 400 rounds before the 20
		// s deadline returns false.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (server) {
				if (done.call()) {
					return true;
				}
			}
			Thread.sleep(50);
		}
		return false;
	}
}
