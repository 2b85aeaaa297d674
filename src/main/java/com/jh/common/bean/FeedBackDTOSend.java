package com.jh.common.bean;

/**
 * 提交反馈的请求体
 */
public class FeedBackDTOSend {
	/**
	 * No getter; the feedback is only set before the request is sent.
	 */
	private AppFeedbackDTO Feedback;

	public void setFeedback(AppFeedbackDTO feedback) {
		Feedback = feedback;
	}
}
