/*
 * Keeps one shared list of message handlers and ties socket receiving to it. Registering a handler
 * logs the socket in with the app id and current user id, then starts receiving. notifyMessage
 * passes each packet to every handler in registration order. Removing the last handler stops
 * receiving. All three methods lock the singleton.
 */
package com.jh.common.messagecenter;

import android.content.Context;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.messagecenter.protocal.SocketApi;

import java.util.ArrayList;
import java.util.List;

/**
 *  客户端消息处理类
 * 
 */
public class MessageClient {
	
	public static final String TAG = "MessageClient";
	
	private List<IMessageHandler> listeners;
	
	private static MessageClient instance;
	
	private MessageClient(){
		listeners = new ArrayList<IMessageHandler>();
	}
	public static synchronized MessageClient getInstance(){
		if(instance == null){
			instance = new MessageClient();
		}
		return instance;
	}
	/**
	 * 注册模块中处理的 监听
	 * 
	 * @param handle
	 */
	public synchronized void regeditHandler(Context context, IMessageHandler handle) {
		// Duplicates are kept, so a handler added twice is called twice and needs two removals.
		listeners.add(handle);
		/**
		 * 模块开启socket接收线程获取消息
		 */
		SocketApi.getInstance(context).initSocket(AppSystem.getInstance().getAppId(), getUserId());
		SocketApi.getInstance(context).startReceive();
	}
	/**
	 * 模块解决收到的消息
	 * 
	 * @param msg
	 */
	public synchronized void notifyMessage(MessagePacket msg) {
		for (IMessageHandler item : listeners) {
			item.handleMessage(msg);
		}
	}
	
	/**
	 * 模块中取消监听
	 * 
	 * @param handle
	 */
	public synchronized void unregeditHandler(Context context, IMessageHandler handle) {
		listeners.remove(handle);
		/**   当监听者数量＝ 0  时，认为不需要再接收消息，关闭线程 */
		if(listeners.size() == 0){
			SocketApi.getInstance(context).stopReceive();
		}
	}
	/**
	 * 获取当前用户id
	 */
	private String getUserId() {
		// Stays null until ContextDTO is initialized, and with a null id initSocket does not log
		// in.
		String userId = null;
		if(ContextDTO.contextInit()){
			userId = ContextDTO.getUserId();
		}
		return userId;
	}
	
	
}
