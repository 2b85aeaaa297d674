/*
 * Acknowledges each incoming packet back through the socket API and can free a packet's native
 * memory; subclasses override handleMessage for real processing, calling super to keep the
 * acknowledgement.
 */
package com.jh.common.messagecenter;

import com.jh.common.app.application.AppSystem;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.socketc.jni_socket_api;

/**
 * <pre>
 * 功能: 默认消息处理实现.
 * 可以不使用此抽象类，直接实现{@link IMessageHandler}接口
 * </pre>
 */
public abstract class DefaultMessageHandler implements IMessageHandler {

	@Override
	public void handleMessage(MessagePacket selpak) {
		setReceive(selpak);// 设置当前消息已收到
		
		// 默认的实现是设置消息已收到,具体实现需要由子类完成.
	}

	public void setReceive(MessagePacket selpak) {
		try {
			// A RuntimeException while sending the acknowledgement is only printed, so handling
			// goes on.
			SocketApi.getInstance(AppSystem.getInstance().getContext())
					.sendReceivePacket(selpak.getPacketId());// 收到了

		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Releases the packet's memory through the JNI layer, keyed by packet id.
	 */
	public void destoryPacket(long packId) {
		/**
		 * 注意事项
		 * jni_socket_api.DestroyPacket(packId)
		 * 此接口用于释放内部的内存
		 * 非特殊情况下不可使用此接口
		 */
		jni_socket_api.DestroyPacket(packId);
	}
}
