package com.jh.common.bean;

/**
 * 推送来的反馈回复（User_Feedback 消息的内容）
 */
public class FeedbackMessageDTO {
	private String Id;
	private String SubDate;

	public String getId() {
		return Id;
	}

	/**
	 * The getter uses a lowercase s, so callers use getsubDate, not getSubDate.
	 */
	public String getsubDate() {
		return SubDate;
	}
}
