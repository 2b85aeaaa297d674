/*
 * Callback handed the context and the parsed online user list.
 */
package com.jh.common.messagecenter;

import android.content.Context;

import com.jh.common.bean.OnLineDTO;

/**
 * 在线用户查询（GET_ONLINE_USER）的回调
 */
public interface IOnLineCallback {
	void onOnLineUsers(Context context, OnLineDTO lineDTO);
}
