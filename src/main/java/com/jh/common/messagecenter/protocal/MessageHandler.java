/*
 * Base handler that turns the parallel id and content lists of a socket packet into a
 * MessagePacket tagged with the id given through setPacketId, or 0 if none was set.
 */
package com.jh.common.messagecenter.protocal;

import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.util.GsonUtil;

import java.util.List;

/**
 * 平台消息处理的基类：把 socket 包里的 msgid 列表和消息列表组成 MessagePacket
 */
public class MessageHandler {
	protected long packetId;

	public void setPacketId(long packetId) {
		this.packetId = packetId;
	}

	/**
	 * msgids[i] 对应 msgs[i]（一组内容，每项一条消息；JSON 对象按 JSON 文本给出）
	 */
	public MessagePacket process(List<String> msgids, List<List> msgs, String offlineTag, String netMsg) {
		MessagePacket packet = new MessagePacket();
		packet.setPacketId(packetId);
		if (msgids == null || msgs == null) {
			return packet;
		}
		// Pairs by index up to the shorter list and skips a null content list. Each item of
		// msgs[i] becomes its own message under msgids[i]: ids [a, b] with [[x, y], [z]] give
		// three messages a, a, b.
		for (int i = 0; i < msgids.size() && i < msgs.size(); i++) {
			if (msgs.get(i) == null) {
				continue;
			}
			for (Object item : msgs.get(i)) {
				// Strings pass through as they are; other items are turned into JSON text by
				// GsonUtil.format.
				String content = item instanceof String ? (String) item : GsonUtil.format(item);
				packet.getMessages().add(new JHMessage(msgids.get(i), content));
			}
		}
		return packet;
	}
}
