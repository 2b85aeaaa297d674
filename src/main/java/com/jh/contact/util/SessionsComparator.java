/*
 * Orders recent sessions by date, newest first.
 */
package com.jh.contact.util;

import com.jh.contact.domain.NewlyContactsDto;

import java.util.Comparator;

/**
 * 最近会话排序：最新的在前
 */
public class SessionsComparator implements Comparator<NewlyContactsDto> {

	@Override
	public int compare(NewlyContactsDto lhs, NewlyContactsDto rhs) {
		// Swapping the operands reverses the natural date order, so the result is descending.
		return rhs.getDate().compareTo(lhs.getDate());
	}
}
