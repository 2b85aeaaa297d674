/*
 * Loads the saved user and, only when logged in, syncs it with the anonymous user's saved data,
 * then sets it as the application user and hands its returned DTO to the callback.
 */
package com.jh.news.usercenter.model;

import android.content.Context;

import com.jh.news.com.utils.NewsApplication;

/**
 * Task：获取用户信息
 * 
 */
public class GetUserInfoTask {
	private Context context;
	public IGetResult callBack;

	public GetUserInfoTask(Context context, IGetResult iGetResult) {
		this.context = context;
		this.callBack = iGetResult;
	}

	public void getInfo() {
		final User newUser = User.getUserPreferences(NewsApplication
				.getInstance().getApplicationContext());
		// When not logged in, nothing runs and the callback is never called.
		if (User.isLogined()) {
			User oldUser = User.getAnonymousUserPreferences(NewsApplication
					.getInstance().getApplicationContext());
			newUser.querySyncData(context, oldUser, new Runnable() {

				@Override
				public void run() {
					NewsApplication.setUser(newUser);
					// With a null callback the user is still set, just unreported.
					if (callBack != null) {
						callBack.success(newUser.getReturnUserDTO());
					}
				}
			});
		}
	}

	public interface IGetResult {
		void success(ReturnUserDTO user);
	}
}
