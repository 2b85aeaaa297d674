/*
 * Parses the online-user JSON into a list and passes it, with the app id and the count, to the
 * registered callback.
 */
package com.jh.common.messagecenter.protocal;

import android.content.Context;

import com.jh.common.bean.OnLineDTO;
import com.jh.common.bean.OnLineUserDTO;
import com.jh.common.messagecenter.IOnLineCallback;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线用户查询的回复：userids 是 [{"userid":".."},..] 形式的 JSON
 */
public class OnLineHandler {
	private Context context;
	private IOnLineCallback callback;

	public OnLineHandler(Context context) {
		this.context = context;
	}

	public void setIOnLineCallback(IOnLineCallback callback) {
		this.callback = callback;
	}

	public void process(String appId, String count, String userids) {
		List<OnLineUserDTO> users = null;
		// Empty or null user text, or a parse that returns null, gives an empty list, so the
		// callback never gets a null list.
		if (userids != null && userids.length() > 0) {
			users = GsonUtil.parseList(userids, OnLineUserDTO.class);
		}
		if (users == null) {
			users = new ArrayList<OnLineUserDTO>();
		}
		// Nothing happens when no callback is set.
		if (callback != null) {
			callback.onOnLineUsers(context, new OnLineDTO(appId, count, users));
		}
	}
}
