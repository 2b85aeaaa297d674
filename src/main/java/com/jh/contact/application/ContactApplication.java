/*
 * Sets up message delivery when the process starts. It registers a contact callback with SocketApi
 * and a message handler with MessageClient, creates a three-thread pool and loads the face table.
 * Socket text that is a JSON array is parsed from its first inner array into MessageBody objects,
 * passed to MessageControler observers, then turned into ChatMsgEntity records that
 * ContactDetailThread handles on the pool. onTerminate unregisters the handler.
 */
package com.jh.contact.application;

import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;
import com.jh.common.application.PublicApplication;
import com.jh.common.bean.ContextDTO;
import com.jh.common.messagecenter.DefaultMessageHandler;
import com.jh.common.messagecenter.MessageClient;
import com.jh.common.messagecenter.protocal.ContactHandler;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.service.MessageControler;
import com.jh.contact.util.ContactDetailThread;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 增加推送功能
 */
public class ContactApplication extends PublicApplication {

	/**
	 * 后台线程池
	 */
	private ExecutorService executorService;
	private DefaultMessageHandler defaultMessageHandler;
	/**
	 * entity and contactDTO are rebuilt for every message inside saveData, which is synchronized
	 * so that two calls never write these shared fields at once.
	 */
	private ChatMsgEntity entity;
	private ContactDTO contactDTO;
	private String pattern;
	/**
	 * saveData replaces this list on each call, so a list already submitted to the pool is not
	 * added to by later messages.
	 */
	private List<ChatMsgEntity> chatMsgEntity;

	@Override
	public void onCreate() {
		super.onCreate();
		defaultMessageHandler = new DefaultMessageHandler() {};
		executorService = Executors.newFixedThreadPool(3);
		SocketApi.getInstance(this).setContactCallBack(contactCallBack);
		MessageClient.getInstance().regeditHandler(this, defaultMessageHandler);
		pattern = "yyyy-MM-dd HH:mm:ss";
		// 表情表在打开第一个聊天界面之前备好
		FaceConversionUtil.getInstace().getFileText(this);

	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		if (defaultMessageHandler != null)
			MessageClient.getInstance().unregeditHandler(this, defaultMessageHandler);
	}

	/**
	 * 接收socket数据
	 */
	private ContactHandler.ContactCallBack contactCallBack = new ContactHandler.ContactCallBack() {

		@Override
		public void Call(String result, String touid, String sendtime) {
			
			// Empty text and text that does not start with "[" are dropped without notifying
			// anyone.
			if (!TextUtils.isEmpty(result) && result.startsWith("[")) {
				try {
					JSONArray array = new JSONArray(result);
					List<MessageBody> list = new LinkedList<MessageBody>();
					if (array.length() > 0) {
						// Only the first inner array is read, so [["a","b"],["c"]] yields two
						// MessageBody objects parsed from "a" and "b". An empty outer array still
						// notifies and saves an empty list.
						array = array.getJSONArray(0);
						for (int i = 0; i < array.length(); i++) {
							list.add(GsonUtil.parseMessage(array.getString(i), MessageBody.class));
						}
					}
					// Observers get the list before it is saved. If a JSONException occurs
					// earlier, neither step happens.
					MessageControler.getInstance().notifyObservers(list);
					saveData(list, sendtime);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	};

	private synchronized void saveData(List<MessageBody> messageBody, String orderTime) {
		chatMsgEntity = new ArrayList<ChatMsgEntity>();
		Iterator<MessageBody> iterator = messageBody.iterator();
		while (iterator.hasNext()) {
			MessageBody bodys = iterator.next();
			contactDTO = new ContactDTO();
			contactDTO.setUserid(bodys.getFromid());
			entity = new ChatMsgEntity();
			// The timestamp is the time of receipt on this device.
			entity.setDate(new Date());
			entity.setMessage(bodys.getMessage());
			entity.setUserid(ContextDTO.getCurrentUserId());
			entity.setType(bodys.getType());
			entity.setOurSelf(false);
			entity.setComMeg(true);
			//已读标志
			boolean isRead = bodys.getType() == 2 ? false : true;
			entity.setRead(isRead);
			entity.setContactDTO(contactDTO);
			entity.setSoundTime(bodys.getSoundtime());
			entity.setReadFromNewlyContacts(false);
			chatMsgEntity.add(entity);
		}
		// The records are handed to the pool so the work runs off the socket callback thread,
		// using the application-wide context.
		executorService.submit(new ContactDetailThread(chatMsgEntity, AppSystem.getInstance().getContext()));
	}

}
