package com.jh.news;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jh.stub.StubServer;

import org.junit.BeforeClass;

import java.util.concurrent.Callable;

/**
 * 测试基类：在应用启动前起好替身服务器（进程内，一个沙箱一次），并提供等待后台任务的办法。
 */
public abstract class AppTestBase {

	protected static StubServer server;

	@BeforeClass
	public static void startServer() {
		if (server == null) {
			server = StubServer.start(8765);
		}
	}

	/** 反复处理主线程消息，直到条件成立（最多 20 秒）。 */
	public static boolean waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}
}
