/*
 * Feedback screen. The send button trims the typed text and submits it on a background task; on
 * success it clears the box, shows a toast and reloads the list. loadSent fetches this app's and
 * this user's past feedback from the CBC address and lists each description. sendNotifcation posts
 * a notification whose intent opens this screen.
 */
package com.jh.common.about.activity;

import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseTask;
import com.jh.common.about.service.AboutService;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.AppFeedbackDTO;
import com.jh.common.bean.ContextDTO;
import com.jh.common.messagecenter.notification.MessageNotification;
import com.jh.common.test.R;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

/**
 * 意见反馈：输入后提交（AboutService.setUserFeed），下面列出已提交的反馈。
 * 反馈有回复时由 sendNotifcation 发通知，点开即到这里。
 */
public class FeedBackActivityNew extends BaseActivity {
	/**
	 * Fixed id passed to the notification helper with every reply notification.
	 */
	public static final int NOTIFY_ID = 1006;

	private EditText content;
	private ArrayAdapter<String> adapter;

	public static void sendNotifcation(Context context, String feedbackMessageId, String second) {
		Intent intent = new Intent(context, FeedBackActivityNew.class);
		// NEW_TASK is needed because the given context may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The extras are only put here; onCreate does not read them.
		intent.putExtra("feedbackMessageId", feedbackMessageId);
		intent.putExtra("second", second);
		String text = context.getString(R.string.feedback_reply);
		MessageNotification.getInstance().notifyMessageToActivity(context, text,
				context.getString(R.string.feedback_title), text, intent, NOTIFY_ID);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_feedback);
		content = (EditText) findViewById(R.id.common_feedback_content);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.common_feedback_list)).setAdapter(adapter);
		((Button) findViewById(R.id.common_feedback_send)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String text = content.getText().toString().trim();
				// Blank or whitespace-only input sends nothing.
				if (TextUtils.isEmpty(text)) {
					return;
				}
				// Only success is overridden, so a failure reaches BaseTask's empty fail and the
				// typed text stays in the box.
				excuteTask(new BaseTask() {
					@Override
					public void doTask() throws JHException {
						new AboutService().setUserFeed(text);
					}

					@Override
					public void success() {
						content.setText("");
						showToast(R.string.feedback_sent);
						// Reloads the list from the server after each successful send.
						loadSent();
					}
				});
			}
		});
		// Fills the list when the screen opens; each loadSent runs on its own thread.
		loadSent();
	}

	/** 已提交的反馈（服务端 GetAppFeedbacks，按 AppId、UserId） */
	private void loadSent() {
		excuteTask(new BaseTask() {
			// Written on the worker thread in doTask, and read on the main thread in success after
			// the post.
			List<AppFeedbackDTO> list;

			@Override
			public void doTask() throws JHException {
				AppFeedbackDTO req = new AppFeedbackDTO();
				req.setAppId(AppSystem.getInstance().getAppId());
				req.setUserId(ContextDTO.getUserId());
				String url = AddressConfig.getInstance().getCBCAddress()
						+ "Pelmedor.AMP.App.SV.AppFeedbackSV.svc/GetAppFeedbacks";
				// Any exception from the request or the parsing fails the task, so success and the
				// adapter update are skipped.
				list = GsonUtil.parseList(new JHHttpClient().request(url, GsonUtil.format(req)), AppFeedbackDTO.class);
			}

			@Override
			public void success() {
				// Clears first, so repeated loads replace the entries rather than append to them.
				adapter.clear();
				for (AppFeedbackDTO dto : list) {
					adapter.add(dto.getDescription());
				}
			}
		});
	}
}
