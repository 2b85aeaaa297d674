/*
 * Checks that the relay connection follows the signed-in user. After carol logs in, bob's
 * online-user query must list carol and no longer alice. A chat that bob then sends to carol must
 * give carol exactly one recent contact. It relies on ChatTestBase having signed alice in and
 * registered bob.
 */
package com.jh.common.messagecenter.protocal;

import static org.junit.Assert.assertTrue;

import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.contact.ChatTestBase;
import com.jh.contact.service.ContactComponentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** 消息中心的连接跟着登录的用户走。 */
@RunWith(RobolectricTestRunner.class)
public class SocketApiTest extends ChatTestBase {

	@Test
	public void signingInAsAnotherUserMovesTheConnection() throws Exception {
		// Captured before login, because the login replaces the current user id.
		final String alice = ContextDTO.getUserId();
		ILoginService.getIntance().login("carol", "pw");
		final String carol = ContextDTO.getUserId();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Both conditions are needed: carol listed alone could also mean that alice's
				// stale entry still lingers.
				String ids = online(bob);
				return ids.contains(carol) && !ids.contains(alice);
			}
		}));
		bob.sendChat(carol, "m1", body("bob", "鲍勃", "hi carol", 1));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ContactComponentService.getInstance().QueryNewlyContacts(carol, 20).size() == 1;
			}
		}));
	}
}
