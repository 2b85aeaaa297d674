/*
 * Builds the packet as the base handler does, then parses each message as an UpdateMessage and
 * raises an upgrade notification for it with the context given at construction.
 */
package com.jh.common.messagecenter.protocal;

import android.content.Context;

import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.common.messagecenter.UpdateMessage;
import com.jh.common.update.UpdateNotify;
import com.jh.util.GsonUtil;

import java.util.List;

/**
 * 升级消息（UP_MSG）：每条内容是 UpdateMessage 的 JSON，弹出升级通知
 */
public class UpdateHandler extends MessageHandler {
	private Context context;

	public UpdateHandler(Context context) {
		this.context = context;
	}

	@Override
	public MessagePacket process(List<String> msgids, List<List> msgs, String offlineTag, String netMsg) {
		MessagePacket packet = super.process(msgids, msgs, offlineTag, netMsg);
		for (JHMessage msg : packet.getMessages()) {
			// Each message is parsed and notified on its own, so a malformed message is logged and
			// the rest still go through.
			try {
				UpdateMessage info = GsonUtil.parseMessage(msg.getContent(), UpdateMessage.class);
				if (info != null) {
					UpdateNotify.getInstance().notifyUpdate(context, info, UpdateNotify.UPDATE_CODE,
							UpdateNotify.UPDATE_CODE, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The packet comes back whether or not any notice was shown.
		return packet;
	}
}
