/*
 * Callback for a finished task: success receives its result object and fail receives its error.
 */
package com.jh.news.favor.controller;

public interface IAddResult {
	void success(Object o);

	void fail(Object o);
}
