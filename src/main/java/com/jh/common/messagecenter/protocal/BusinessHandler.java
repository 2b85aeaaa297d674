/*
 * Builds the packet as the base handler does and passes it to MessageClient only when it holds at
 * least one message; the packet is returned either way.
 */
package com.jh.common.messagecenter.protocal;

import com.jh.common.messagecenter.MessageClient;
import com.jh.common.messagecenter.MessagePacket;

import java.util.List;

/**
 * 业务消息（BUSI_MSG）：交给 MessageClient 注册的各模块处理，由它们确认收到
 */
public class BusinessHandler extends MessageHandler {

	@Override
	public MessagePacket process(List<String> msgids, List<List> msgs, String offlineTag, String netMsg) {
		MessagePacket packet = super.process(msgids, msgs, offlineTag, netMsg);
		if (packet.getMessages().size() > 0) {
			MessageClient.getInstance().notifyMessage(packet);
		}
		return packet;
	}
}
