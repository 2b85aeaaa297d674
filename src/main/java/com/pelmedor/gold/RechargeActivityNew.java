/*
 * Reuses the pay layout to ask GoldService.recharge for the entered amount on a BaseTask, and
 * reports the outcome in tv_gold_result.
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

/**
 * 充值金币；付款成功才返回 RESULT_OK（主界面随之刷新余额）
 */
public class RechargeActivityNew extends BaseActivity implements View.OnClickListener {
	private EditText et_gold_num;
	private TextView tv_gold_result;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gold_pay_activity);
		((TextView) findViewById(R.id.gold_pay_title)).setText(R.string.gold_recharge);
		et_gold_num = (EditText) findViewById(R.id.et_gold_num);
		tv_gold_result = (TextView) findViewById(R.id.tv_gold_result);
		// This is the same layout as cash-out, so the unused account field is hidden.
		findViewById(R.id.et_gold_account).setVisibility(View.GONE);
		findViewById(R.id.bt_gold_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final String num = et_gold_num.getText().toString().trim();
		// Only emptiness is checked here; the text is parsed inside doTask.
		if (TextUtils.isEmpty(num)) {
			tv_gold_result.setText(R.string.gold_input_num);
			return;
		}
		excuteTask(new BaseTask() {
			ReturnInfo result;

			@Override
			public void doTask() throws JHException {
				// userId comes from GoldMainActivity.startGoldApp.
				result = new GoldService().recharge(GoldMainActivity.userId, Integer.parseInt(num));
			}

			@Override
			public void success() {
				if (result != null && result.isIsSuccess()) {
					tv_gold_result.setText(R.string.gold_recharge_success);
					// Delivered to the caller's onActivityResult when this activity finishes.
					// Other outcomes never call setResult, so they leave the default canceled
					// result.
					setResult(RESULT_OK);
				} else {
					tv_gold_result.setText(R.string.gold_recharge_unpaid);
				}
			}

			@Override
			public void fail(String errorMessage) {
				tv_gold_result.setText(R.string.gold_pay_fail);
			}
		});
	}
}
