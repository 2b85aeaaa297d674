/*
 * Checks AboutService.getShareContent against the server's startup shares, which are keyed by app
 * id. It first asks with the session's own app, then after swapping the context to an app id the
 * server has no entry for.
 */
package com.jh.common.about.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jh.common.about.view.ShareReq;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.news.AppTestBase;
import com.jh.util.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** 分享文案：按会话里的应用从服务器取；服务器不认识的应用得到它的错误回答。 */
@RunWith(RobolectricTestRunner.class)
public class AboutServiceTest extends AppTestBase {

	@Test
	public void shareContentIsTheSessionApps() throws Exception {
		// Waits until contextInit reports the context ready, since the share request depends on
		// the session's app.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ContextDTO.contextInit();
			}
		}));
		JsonObject mine = JsonParser.parseString(new AboutService().getShareContent(null, new ShareReq())).getAsJsonObject();
		assertEquals(server.data("startup").getAsJsonObject("shares").get(AppSystem.getInstance().getAppId()), mine.get("Data"));

		// Replaces the session context with another user and app id.
		ContextDTO.setContext(GsonUtil.parseMessage("{\"UserId\":\"t13\",\"AppId\":\"another-app\"}", ContextDTO.class));
		JsonObject unknown = JsonParser.parseString(new AboutService().getShareContent(null, new ShareReq())).getAsJsonObject();
		assertFalse(unknown.get("IsSuccess").getAsBoolean());
	}
}
