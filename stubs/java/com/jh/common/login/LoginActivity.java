package com.jh.common.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseTask;
import com.jh.common.test.R;
import com.jh.exception.JHException;

/**
 * Stands in for the sign-in library's login screen: account and password fields and a sign-in
 * button; on success the session is kept (ILoginService.login), the login is broadcast
 * (login_content 1) and the screen closes.
 */
public class LoginActivity extends BaseActivity {
	private EditText account;
	private EditText password;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_login);
		account = (EditText) findViewById(R.id.login_account);
		password = (EditText) findViewById(R.id.login_password);
		account.setText(SharedPreferencesUtil.getInstance().getAccount());
		findViewById(R.id.login_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		final String a = account.getText().toString().trim();
		final String p = password.getText().toString();
		if (a.length() == 0 || p.length() == 0) {
			showToast(getString(R.string.login_empty));
			return;
		}
		showLoading(getString(R.string.login_loading));
		excuteTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				ILoginService.getIntance().login(a, p);
			}

			@Override
			public void success() {
				hideLoading();
				ILoginService.getIntance().sendBroadCast(LoginActivity.this, 1);
				finish();
			}

			@Override
			public void fail(String errorMessage) {
				hideLoading();
				showToast(TextUtils.isEmpty(errorMessage) ? getString(R.string.login_fail) : errorMessage);
			}
		});
	}
}
