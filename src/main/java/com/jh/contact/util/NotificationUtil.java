/*
 * Merges incoming chat messages into one status-bar notification with a custom layout, and stores
 * messages through NewlyContactsHelper. On the first message, showNotification creates the
 * notification; it then counts each message and queues a pool task. Under the same lock, that task
 * compares senders and stores the body, then posts to the main-thread handler. The handler writes
 * the title, text, time and tap target, and reposts notification 18. clearNotification nulls the
 * notification, so queued tasks and handler messages for it do nothing; a shared-preference flag
 * records whether message alerts are on.
 */
package com.jh.contact.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.jh.common.bean.ContextDTO;
import com.jh.contact.ContactActivity;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.R;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.model.db.NewlyContactsHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NotificationUtil {
	/**
	 * Created on the first getInstance call; the context passed then is kept, and later contexts
	 * are ignored.
	 */
	private static NotificationUtil notificationUtil;
	private Context context;

	private static boolean MessageOpenReceive = true;

	private static String MessageSharedPreferenceSaveMake = "messagesharedpreferencesavemake";
	private static String MessageSharedPreferenceMake = "messagesharedpreferencemake";
	public static String NotificationMake = "notificationmak";
	
	private PendingIntent multiplayerPendingIntent;// 多人通知意图
	private PendingIntent personalPendingIntent;// 单人通知意图
	
	private Intent multiplayerIntent;// 多人通知意图
	private Intent personalIntent;// 单人通知意图
	
	private Notification notification;// 通知栏
	private NotificationManager notificationManager;// 通知管理

	private ExecutorService executorService;// 线程管理
	private ArrayList<MessageBody> chatMsgEntities;// 消息体集合
	private int numberPerson = 0;// 人员数量
	private int numberMessage = 0;// 消息数量
	/**
	 * The what value that tags the handler's update messages; the handler ignores any other value.
	 */
	private final int Make = 68;// 线程定义标识
	/**
	 * notify and cancel both use this id, so each update replaces the one notification and
	 * clearNotification removes it.
	 */
	private static final int NOTIFICATION_ID = 18;// 通知标识
	private String personaluserid;//单聊联系人的id
	
	Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			// 等着的更新遇上已清除的通知就不再显示
			if (msg.what == Make && notification != null) {
				MessageBody messageBody = (MessageBody) msg.obj;
				// 仅单人聊天，直接去到消息界面
				if (numberPerson < 1) {
					String userName = messageBody.getUserName();
					// A null or blank name shows as "匿名".
					userName=userName==null||userName.trim().equals("")?"匿名":userName;
					notification.contentView.setTextViewText(R.id.notificationtitle, userName);
					//这里设置的是个消息时才需要
					personaluserid = messageBody.getFromid();
					notification.contentIntent = personalPendingIntent;
				} else {
					//非单消息 不应该设置这个
					personaluserid = "";
					notification.contentView.setTextViewText(R.id.notificationtitle, "新消息");
					notification.contentIntent = multiplayerPendingIntent;
				}
				// 设置消息
				if (numberMessage > 1) {
					notification.contentView.setTextViewText(R.id.notificationmessage, numberMessage + "条未读信息");
				} else {
					String content = "";
					// Type 2 shows as voice and type 3 as picture, in place of their message text.
					if (messageBody.getType() == 2) {
						content = "[语音]";
					} else if (messageBody.getType() == 3) {
						content = "[图片]";
					} else {
						content = messageBody.getMessage();
					}
					notification.contentView.setTextViewText(R.id.notificationmessage, content);
				}
				notification.contentView.setTextViewText(R.id.notificationtime, DateUtil.getNotificationDate(new Date()));// 设置时间
				notificationManager.notify(NOTIFICATION_ID, notification);
			}
		};
	};

	private NotificationUtil(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		chatMsgEntities = new ArrayList<MessageBody>();
		executorService = Executors.newFixedThreadPool(2);// 2个线程
		personalIntent = new Intent(context, ContactDetailActivity.class);
		personalIntent.putExtra(NotificationMake, true);
		// Both pending intents use request code 100, but they target different activities, so
		// Android keeps them apart; with flags 0, an existing match is reused as first created.
		personalPendingIntent =PendingIntent.getActivity(context, 100, personalIntent, 0);
		multiplayerIntent = new Intent(context, ContactActivity.class);
		multiplayerIntent.putExtra("isMessage", true);
		multiplayerPendingIntent = PendingIntent.getActivity(context, 100, multiplayerIntent, 0);
	}

	/**
	 * 获取通知操作对象（单例）
	 */
	public static NotificationUtil getInstance(Context context) {
		if (notificationUtil == null) {
			notificationUtil = new NotificationUtil(context);
		}
		return notificationUtil;
	}

	/**
	 * 添加通知消息，如果第一次添加数据，则调用此接口
	 * 
	 * @param messageBody
	 *            消息体
	 */
	public synchronized void showNotification(final MessageBody messageBody) {
		// Starting a new notification resets the body list and both counters left over from the
		// last one.
		if (notification == null) {// 只能new一次
			if (chatMsgEntities == null) {
				chatMsgEntities = new ArrayList<MessageBody>();
			}
			chatMsgEntities.clear();
			numberPerson = 0;
			numberMessage = 0;
			notification = new Notification();
			notification.icon = R.drawable.icon;
			notification.defaults |= Notification.DEFAULT_SOUND;// 提示音
			notification.flags = Notification.FLAG_AUTO_CANCEL; 
			notification.when = System.currentTimeMillis();
			notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notificationlayout);
			notification.contentView.setImageViewResource(R.id.notificationicon, R.drawable.icon);
			// The first message is saved here, before any stored body exists to compare it
			// against.
			saveNewlyContacts(messageBody);
		}
		// Counted under the method's lock before the task runs, so the count includes messages
		// whose tasks are still queued.
		numberMessage++;// 消息数累加
		executorService.submit(new Runnable() {
			public void run() {
				// 计人数和添加消息体在同一把锁里：后到的消息总比对得到先到的，清除时也不会同时改动
				synchronized (NotificationUtil.this) {
					if (notification == null) {// 通知已清除
						return;
					}
					// 遍历消息体集合，得出人数
					for (MessageBody mBody : chatMsgEntities) {
						// numberPerson grows by one for each stored body from another sender, and
						// the new message is saved once per such body. For example, stored A, B, B
						// plus a new message from A adds 2.
						String fromid = messageBody.getFromid().trim();
						if (!mBody.getFromid().equals(fromid)) {
							numberPerson += 1;
							saveNewlyContacts(messageBody);
						}
					}
					// 添加消息体
					chatMsgEntities.add(messageBody);
				}
				// 使用Handler在主线程更新通知
				Message msg = handler.obtainMessage();
				msg.what = Make;
				msg.obj = messageBody;
				// The handler re-checks notification, because clearNotification may run between
				// posting and handling.
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 添加通知消息
	 * 
	 * @param messageBodys
	 *            消息集合
	 */
	public void showNotification(List<MessageBody> messageBodys) {
		// 遍历消息
		for (MessageBody messageBody : messageBodys) {
			showNotification(messageBody);
		}
	}

	/**
	 * 移除并清空通知消息
	 */
	public synchronized void clearNotification() {
		// The list is nulled only when it held bodies; showNotification recreates it when it is
		// null.
		if (chatMsgEntities != null && !chatMsgEntities.isEmpty()) {
			chatMsgEntities.clear();
			chatMsgEntities = null;
		}
		if (notification != null) {
			notification = null;
		}
		System.gc();
		// Cancels by the shared id; the counters are reset only when the next notification is
		// created.
		notificationManager.cancel(NOTIFICATION_ID);
	}

	/**
	 * 打开消息通知
	 */
	public void OpenMessageReceive() {
		// The field is set at once, while the preference write runs on the pool, so a
		// MessageReceiveIsOpen call made right after may still read the old value.
		MessageOpenReceive = true;
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				SharedPreferences mSharedPreferences = context.getSharedPreferences(MessageSharedPreferenceMake, Context.MODE_PRIVATE);
				mSharedPreferences.edit().putBoolean(MessageSharedPreferenceSaveMake, true).commit();
			}
		});
	}

	/**
	 * 关闭消息通知
	 */
	public void CloseMessageReceive() {
		MessageOpenReceive = false;
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				SharedPreferences mSharedPreferences = context.getSharedPreferences(MessageSharedPreferenceMake, Context.MODE_PRIVATE);
				mSharedPreferences.edit().putBoolean(MessageSharedPreferenceSaveMake, false).commit();
			}
		});
	}

	/**
	 * 消息提醒是否打开
	 */
	public boolean MessageReceiveIsOpen() {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(MessageSharedPreferenceMake, Context.MODE_PRIVATE);
		// Defaults to false, so alerts count as off until OpenMessageReceive has saved the flag
		// once.
		return mSharedPreferences.getBoolean(MessageSharedPreferenceSaveMake, false);
	}

	/**
	 * 消息集合是否为空
	 * 
	 * @return true 空，否满
	 */
	public synchronized boolean isChatMsgEntitiesEmpty() {
		// Also returns true after clearNotification has nulled the list.
		return (chatMsgEntities == null || chatMsgEntities.isEmpty()) ? true : false;
	}

	/**
	 * 获取消息集合
	 * 
	 * @return 消息集合
	 */
	public synchronized ArrayList<MessageBody> getMessageBodys() {
		// 给出副本：后台线程还会往集合里添加
		return chatMsgEntities == null ? null : new ArrayList<MessageBody>(chatMsgEntities);
	}

	/**
	 * 实体消息转化
	 * 
	 * @param messagBody
	 *            实体消息
	 * @return 消息实体
	 */
	private ChatMsgEntity MessageBodyToChatMsgEntity(MessageBody messagBody) {
		ContactDTO contactDTO = new ContactDTO();
		contactDTO.setUserid(messagBody.getFromid());
		contactDTO.setName(messagBody.getUserName());
		// 构造实体消息
		ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
		chatMsgEntity.setDate(new Date());
		// The owner is the current user from ContextDTO; the sender goes into the ContactDTO.
		chatMsgEntity.setUserid(ContextDTO.getUserId());
		chatMsgEntity.setMessage(messagBody.getMessage());
		chatMsgEntity.setType(messagBody.getType());
		chatMsgEntity.setReadFromNewlyContacts(false);// 标示未读
		chatMsgEntity.setOurSelf(false);// 标示不是自己
		chatMsgEntity.setComMeg(true);// 标示是收到的消息
		// Voice messages (type 2) are stored as unread; every other type is stored as read.
		chatMsgEntity.setRead(messagBody.getType() == 2 ? false : true);
		chatMsgEntity.setContactDTO(contactDTO);
		chatMsgEntity.setSoundTime(messagBody.getSoundtime());
		return chatMsgEntity;
	}

	/**
	 * 异步保存消息记录，避免阻塞线程
	 * 
	 * @param messageBody
	 *            消息实体
	 */
	private void saveNewlyContacts(final MessageBody messageBody) {
		// Each save is its own task on the two-thread pool, so saves may finish in any order.
		executorService.submit(new Runnable() {
			public void run() {
				try {
					ChatMsgEntity chatMsgEntity = MessageBodyToChatMsgEntity(messageBody);
					// 保存消息
					NewlyContactsHelper.getInstance(context).insert(chatMsgEntity); // 将消息保存到数据库里面
				} catch (Exception e) {// 捕获异常，不影响线程池中的其他任务
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 获取单聊联系人的id，多条或集团聊天场景就没有
	 */
	public String getPersonalUserId(){
		// Set by the handler: the sender's id for single-sender updates, "" once several senders
		// are counted, and null before any update.
		return this.personaluserid;
	}
}
