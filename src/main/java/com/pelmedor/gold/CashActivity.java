/*
 * Reuses the pay layout to request a cash-out. It checks that both fields are filled and saves the
 * account for next time. It then runs GoldService.cash on a BaseTask for GoldMainActivity.userId
 * and shows the outcome in tv_gold_result.
 */
package com.pelmedor.gold;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseTask;
import com.jh.common.bean.ReturnInfo;
import com.jh.exception.JHException;
import com.pelmedor.gold.service.GoldService;
import com.pelmedor.gold.util.SPUtil;

/**
 * 金币提现到银行账号
 */
public class CashActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_gold_num;
	private EditText et_gold_account;
	private TextView tv_gold_result;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gold_pay_activity);
		((TextView) findViewById(R.id.gold_pay_title)).setText(R.string.gold_cash);
		et_gold_num = (EditText) findViewById(R.id.et_gold_num);
		et_gold_account = (EditText) findViewById(R.id.et_gold_account);
		tv_gold_result = (TextView) findViewById(R.id.tv_gold_result);
		// 上次用过的账号
		et_gold_account.setText(SPUtil.getInstance(this).getAcountNum());
		findViewById(R.id.bt_gold_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final String num = et_gold_num.getText().toString().trim();
		final String account = et_gold_account.getText().toString().trim();
		// A field that is empty after trimming counts as missing, so spaces alone do not pass.
		if (TextUtils.isEmpty(num) || TextUtils.isEmpty(account)) {
			tv_gold_result.setText(R.string.gold_input_num);
			return;
		}
		// Saved before the request is made, so the account is remembered even if the cash-out
		// fails.
		SPUtil.getInstance(this).setAcountNumber(account);
		excuteTask(new BaseTask() {
			ReturnInfo result;

			@Override
			public void doTask() throws JHException {
				// userId is the static value set by GoldMainActivity.startGoldApp.
				result = new GoldService().cash(GoldMainActivity.userId, Integer.parseInt(num), account);
			}

			@Override
			public void success() {
				// A reply without isIsSuccess shows the unpaid text; fail shows the general
				// failure text instead.
				if (result != null && result.isIsSuccess()) {
					tv_gold_result.setText(R.string.gold_cash_success);
				} else {
					tv_gold_result.setText(R.string.gold_cash_unpaid);
				}
			}

			@Override
			public void fail(String errorMessage) {
				tv_gold_result.setText(R.string.gold_pay_fail);
			}
		});
	}
}
