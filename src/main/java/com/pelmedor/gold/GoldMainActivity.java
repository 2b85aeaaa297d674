/*
 * Hosts MyGoldView and keeps the current user in static fields that the gold screens read.
 * startGoldApp must run first: it fills userId, userName and photoUrl from the application, then
 * starts this activity. A counter of running network tasks decides when the loading view hides,
 * and a successful recharge result refreshes the balance.
 */
package com.pelmedor.gold;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jh.app.util.BaseActivity;
import com.jh.common.application.IUserInfo;
import com.jh.common.application.PublicApplication;
import com.pelmedor.gold.util.ViewUtil;
import com.pelmedor.gold.view.MyGoldView;

/**
 * 金币主界面：承载 MyGoldView（余额、排名、今日收入、收益排行）
 */
public class GoldMainActivity extends BaseActivity implements View.OnClickListener {
	// 当前用户，由 startGoldApp 从应用取得，MyGoldView 读取
	public static String userId;
	public static String userName;
	public static String photoUrl;

	private MyGoldView myGoldView;
	private View loadingView;
	/**
	 * Counts tasks that have begun but not yet stopped; it is guarded by this activity's lock.
	 */
	private int runningTasks;

	/**
	 * 向应用要当前用户（id、名字、头像）后打开金币界面
	 */
	public static void startGoldApp(final Context context) {
		((PublicApplication) context.getApplicationContext()).getUserInfo(new IUserInfo() {
			@Override
			public void userInfo(String id, String name, String photo) {
				userId = id;
				userName = name;
				photoUrl = photo;
				context.startActivity(new Intent(context, GoldMainActivity.class));
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gold_main_activity);
		loadingView = findViewById(R.id.gold_loading);
		findViewById(R.id.gold_back).setOnClickListener(this);
		findViewById(R.id.gold_title).setOnClickListener(this);
		myGoldView = new MyGoldView(this);
		((FrameLayout) findViewById(R.id.gold_container)).addView(myGoldView,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		myGoldView.excuteWebTask();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.gold_back) {
			finish();
		} else {
			// Only the back button and the title have this listener, so this branch means the
			// title was tapped.
			myGoldView.fromBack2Top();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 充值成功后刷新余额
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// RechargeActivityNew sets RESULT_OK only after a successful payment.
			myGoldView.notifyGoldNumber();
		}
	}

	/**
	 * 网络任务开始（在工作线程调用），显示加载动画
	 */
	public void registerTask() {
		synchronized (this) {
			runningTasks++;
		}
		// Views may only change on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 网络任务结束，全部结束时停止加载动画并关闭加载框
	 */
	public void stopAnimation() {
		synchronized (this) {
			// Clamped at zero so an extra stop cannot make it negative: two registers followed by
			// three stops end at 0.
			runningTasks = Math.max(0, runningTasks - 1);
			if (runningTasks > 0) {
				// Returns while other tasks still run: with two tasks, the first stop leaves 1 and
				// the loading view stays.
				return;
			}
		}
		loadingView.setVisibility(View.GONE);
		ViewUtil.dimissProgressView();
	}
}
