/*
 * A list of ContactDTO with no members of its own.
 */
package com.jh.contact.domain;

import java.util.ArrayList;

/**
 * GetAppUserInfos的返回：联系人数组
 */
public class ContactsListDTO extends ArrayList<ContactDTO> {
	private static final long serialVersionUID = 1L;
}
