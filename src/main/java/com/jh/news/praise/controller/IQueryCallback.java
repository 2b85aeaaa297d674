/*
 * Reports back whether the item at a list position is already praised.
 */
package com.jh.news.praise.controller;

public interface IQueryCallback {
	void success(int position, boolean hasPraise);
}
