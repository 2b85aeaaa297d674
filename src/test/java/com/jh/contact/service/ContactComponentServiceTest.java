/*
 * Checks the contact service against one message from bob. The recent-sessions query for the
 * current user must in time return one unread session with bob. User info for bob and an unknown
 * id comes back in request order, and only bob is normal. Deleting the session empties the list.
 * The first query runs inside waitFor because the session is stored in the background.
 */
package com.jh.contact.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jh.common.bean.ContextDTO;
import com.jh.contact.ChatTestBase;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** 对外的三个调用：最近会话、删除会话、用户信息。 */
@RunWith(RobolectricTestRunner.class)
public class ContactComponentServiceTest extends ChatTestBase {

	private final IContactComponentService service = ContactComponentService.getInstance();

	@Test
	public void answersFromStoredSessionsAndServer() throws Exception {
		final String me = ContextDTO.getUserId();
		bobSays("hi", 1);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return service.QueryNewlyContacts(me, 20).size() == 1;
			}
		}));
		NewlyContactsDto session = service.QueryNewlyContacts(me, 20).get(0);
		assertEquals("bob", session.getOthersideuserid());
		assertFalse(session.isRead());

		List<ContactDTO> infos = service.getAppUserInfos(Arrays.asList("bob", "nobody"));
		assertEquals("鲍勃", infos.get(0).getName());
		assertTrue(infos.get(0).isNormal());
		assertFalse(infos.get(1).isNormal());

		// The deletion is checked at once, with no wait.
		service.DeleteContact(me, "bob");
		assertEquals(0, service.QueryNewlyContacts(me, 20).size());
	}
}
