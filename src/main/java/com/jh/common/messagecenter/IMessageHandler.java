package com.jh.common.messagecenter;

/**
 * 模块消息处理接口，由 MessageClient 注册和通知
 */
public interface IMessageHandler {
	/**
	 * The packet may hold several messages under one packetId.
	 */
	void handleMessage(MessagePacket packet);
}
