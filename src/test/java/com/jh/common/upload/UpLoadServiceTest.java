/*
 * Uploads zero-filled files through UpLoadService and waits for a listener to report a URL
 * containing GetFile?fileURL=. One test calls the synchronous upload with its own UploadListener.
 * The other sets a GlobalUploadListener, queues an upload and starts UploadAndroidService by hand.
 * Both tests write into the shared done slot, and @Before first waits for the anonymous session
 * context.
 */
package com.jh.common.upload;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jh.common.bean.ContextDTO;
import com.jh.news.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** 文件分片上传：传完的地址交给任务自己的回调和全局回调。 */
@RunWith(RobolectricTestRunner.class)
public class UpLoadServiceTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	/** 回调收到的地址（失败时为 "failed"） */
	private final String[] done = new String[1];

	@Before
	public void anonymousSessionSettled() throws Exception {
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ContextDTO.contextInit();
			}
		}));
	}

	/**
	 * Writes size zero bytes into the app's files dir, replacing any earlier file of the same
	 * name.
	 */
	private File file(String name, int size) throws Exception {
		File f = new File(app.getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
		return f;
	}

	/**
	 * Short-circuit evaluation: if the wait times out, contains is never called on a null value. A
	 * "failed" entry fails the URL check.
	 */
	private boolean uploaded() throws Exception {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done[0] != null;
			}
		}) && done[0].contains("GetFile?fileURL=");
	}

	@Test
	public void synchronousUploadTellsItsListener() throws Exception {
		// 150 × 1024 = 153,600 bytes, much larger than the 1000-byte file in the global-listener
		// test.
		File f = file("sync.jpg", 150 * 1024);
		UpLoadService.getInstance().synExecuteUploadTask(f.getPath(), f.getName(), new UploadListener() {
			public void success(String tag, String url) {
				done[0] = url;
			}

			public void failed(String tag, Exception e) {
				done[0] = "failed";
			}

			public void setUploadedSize(float uploadedSize) {
			}

			public void setUpAllSize(float allSize) {
			}
		});
		assertTrue(uploaded());
	}

	@Test
	public void globalListenerHearsUploadWithoutItsOwnListener() throws Exception {
		File f = file("plain.jpg", 1000);
		UpLoadService.getInstance().setListener(new GlobalUploadListener() {
			public void success(String tag, String url) {
				done[0] = url;
			}

			public void failed(String tag, Exception e) {
				done[0] = "failed";
			}

			public void setUpAllSize(String tag, long allSize) {
			}

			public void setUploadedSize(String tag, long uploadedSize) {
			}
		});
		try {
			UpLoadService.getInstance().executeUploadTask(f.getPath(), f.getName());
			// 像系统那样运行它请求启动的上传服务
			Robolectric.buildService(UploadAndroidService.class).create().startCommand(0, 1);
			assertTrue(uploaded());
		} finally {
			// The listener is cleared even when the assertion fails, so it does not stay on the
			// shared service instance after this test.
			UpLoadService.getInstance().setListener(null);
		}
	}
}
