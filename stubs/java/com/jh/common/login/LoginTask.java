package com.jh.common.login;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.exception.JHException;

/**
 * Stands in for the sign-in library's background login: signs in with account and password
 * (ILoginService.login) and on success broadcasts the login (login_content 1).
 */
public class LoginTask {
	private Context context;

	public LoginTask(Context context) {
		this.context = context.getApplicationContext();
	}

	public void defaultAsyncLogin(final String account, final String pwd) {
		ConcurrenceExcutor.getInstance().executeTaskIfNotExist(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				ILoginService.getIntance().login(account, pwd);
			}

			@Override
			public void success() {
				ILoginService.getIntance().sendBroadCast(context, 1);
			}
		});
	}
}
