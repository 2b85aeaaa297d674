/*
 * Callback with the context, the message id and the date of a feedback reply.
 */
package com.jh.common.messagecenter;

import android.content.Context;

/**
 * 收到反馈回复消息（User_Feedback）时的回调
 */
public interface IFeedbackCallback {
	void onFeedbackReply(Context context, String feedbackMessageDTOId, String subDate);
}
