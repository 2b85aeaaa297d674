package com.jh.common.messagecenter.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.jh.common.bean.MsgNote;
import com.jh.common.test.R;

/**
 * 
 * 通知栏上显示通知信息的类
 * 描述：
 */
public class MessageNotification {
	//定义为单例
	private static final MessageNotification MessageClassNotification = new MessageNotification();
	/**
	 * These fields hold only the last notification built by the four-argument notifyMessage; the
	 * other notify methods leave them unchanged.
	 */
	public NotificationManager messageNotificationManager = null;//activity中的通知
	
	public Notification messageNotification = null;
	
	public Intent messageIntent = null;
	
	public PendingIntent messagePendingIntent = null;
	
	/**
	 * Shared counter for notifyMessage(Context, MsgNote); each call uses a new ID, so earlier
	 * notifications stay in the status bar instead of being replaced.
	 */
	public static int messageNotificationID = 20;//初始通知id号
	/**
	 * Request code for the broadcast PendingIntent; it moves together with the notification ID so
	 * each notification gets its own PendingIntent.
	 */
	private static int requestCode = 0;
	
	public static final String BUNDLE = "BUNDLE";
	
	public static final int MSGNOTIFY_TYPE_INFO = 1;
	
	/**
	 * 推送消息 打开URL方式
	 */
	public static final int MSGNOTIFY_TYPE_URL = 2;
	/**
	 * 获得实例
	 * @return
	 */
	public static MessageNotification getInstance(){
		return MessageClassNotification;
	}
	
	/**
	 * <font color="#ff0000"><b><p>非法参数: mContext, mMsgNote</p></b></font><br>
	 * 描述：显示通知信息
	 * @param mContext 上下文
	 * @param mMsgNote 发布通知的对象
	 * @param messageNotificationID 通知id
	 * @param requestCode 请求码用于触发PendingIntent.getBroadcast方法
	 */
	public void notifyMessage(Context mContext,MsgNote mMsgNote,int messageNotificationID,int requestCode){		
		messageNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		//构造通知对象
		messageNotification = new Notification();
		//获取应用图标
		messageNotification.icon = mContext.getApplicationInfo().icon;
		//显示在状态栏左边的滚动信息
		messageNotification.tickerText = mMsgNote.content;
		//类型
		messageNotification.flags=Notification.FLAG_AUTO_CANCEL;
		//默认提醒声音使用系统默认
		messageNotification.defaults = Notification.DEFAULT_SOUND;
		//不设置声音可为默认
		messageNotification.audioStreamType = Notification.STREAM_DEFAULT;
		// The MsgNote extra goes into the broadcast sent when the notification is tapped; the app's
		// receiver for this action (news: NewsNotifyReceiver) opens the message list.
		Intent intent = new Intent("RECEIVER.ACTION.NOTIFY");
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("MsgNote", mMsgNote);
		// FLAG_CANCEL_CURRENT with a fresh request code stops a new notification from reusing an
		// older one's extras.
		messagePendingIntent = PendingIntent.getBroadcast(mContext, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		//显示消息内容
		messageNotification.setLatestEventInfo(mContext, mMsgNote.title, mMsgNote.content, messagePendingIntent);
		//通知
		messageNotificationManager.notify(messageNotificationID, messageNotification);
	}
	/**
	 * <font color="#ff0000"><b><p>非法参数: mContext</p></b></font><br>
	 * 描述：显示通知信息
	 * @param mContext 上下文
	 * @param title 标题    
	 * @param content 显示内容
	 */
	public void displayNotifyMessage(Context mContext,String title,String content){
		displayNotifyMessageView(mContext,title,content);
	}
	
	/**
	 * <font color="#ff0000"><b><p>非法参数: mContext, mMsgNote</p></b></font><br>
	 * 描述：显示通知信息
	 * @param mContext 上下文
	 * @param mMsgNote 发布通知的对象
	 */
	public void notifyMessage(Context mContext,MsgNote mMsgNote){
		// Increments before use, so the first ID issued is 21; both counters wrap to 0 when they
		// reach Integer.MAX_VALUE instead of overflowing to a negative value.
		messageNotificationID++;
		if(messageNotificationID==Integer.MAX_VALUE)messageNotificationID=0;
		requestCode++;
		if(requestCode==Integer.MAX_VALUE)requestCode=0;
		notifyMessage(mContext,mMsgNote,messageNotificationID,requestCode);		
	}
	
	/**
	 * 
	 * <font color="#ff0000"><b><p>非法参数: mContext,
	 * title,intent</p></b></font><br>
	 * 描述：通知栏显示文字 点击通知栏启动接收器 接收器可以单独启动新的功能 与activity交互
	 * 注意：接收器接到操作时需要启动activity 可以控制activity的状态（若无界面显示需要手动创建界面）
	 * @param mContext 上下文
	 * @param title 通知栏上显示文字
	 * @param icon 通知栏上的小图标
	 * @param tickerText 通知栏上单独显示内容
	 * @param intent 点击后 接收跳转的intent
	 * @param id 请求码
	 * @param noticeId 通知栏id
	 * @param contentView remoteView(留空用此方法)
	 */
	public void notifyMessageToBroadcastReceiver(Context mContext,String title,int icon,String tickerText,Intent intent,int id,int noticeId,RemoteViews contentView){
		// Passing the same id twice cancels the earlier PendingIntent because of
		// FLAG_CANCEL_CURRENT, so an older notification using it stops responding to taps.
		PendingIntent siIntent = PendingIntent.getBroadcast(mContext, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		notifyBar(mContext,tickerText,icon,noticeId,contentView,siIntent,true);
	}

	/**
	 * 
	 * <font color="#ff0000"><b><p>非法参数: mContext,
	 * title,intent</p></b></font><br>
	 * 描述：通知栏显示文字 点击通知栏启动接收器 接收器可以单独启动新的功能 与activity交互
	 * 注意：接收器接到操作时需要启动activity 可以控制activity的状态（若无界面显示需要手动创建界面）
	 * @param mContext 上下文
	 * @param title 通知栏上显示文字
	 * @param icon 通知栏上的小图标
	 * @param tickerText 通知栏上单独显示内容
	 * @param intent 点击后 接收跳转的intent
	 * @param id 请求码
	 * @param noticeId 通知栏id
	 * @param contentView remoteView(留空用此方法)
	 * @param isSound 是否有声音提示
	 */
	public void notifyMessageToBroadcastReceiver(Context mContext,String title,int icon,String tickerText,Intent intent,int id,int noticeId,RemoteViews contentView,boolean isSound){
		PendingIntent siIntent = PendingIntent.getBroadcast(mContext, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		notifyBar(mContext,tickerText,icon,noticeId,contentView,siIntent,isSound);
	}
	
	/**
	 * 
	 * <font color="#ff0000"><b><p>非法参数: mContext,
	 * title,intent</p></b></font><br>
	 * 描述：通知栏显示文字 点击通知栏启动接收 以service方式 其他与方法 notifyMessageToBroadcastReceiver作用一致
	 * @param mContext 上下文
	 * @param title 通知栏上显示文字
	 * @param icon 通知栏上的小图标
	 * @param tickerText 通知栏上单独显示内容
	 * @param intent 点击后 接收跳转的intent
	 * @param id 请求码
	 * @param noticeId 通知栏id
	 * @param contentView remoteView(留空用此方法)
	 */
	public void notifyMessageToService(Context mContext,String title,int icon,String tickerText,Intent intent,int id,int noticeId,RemoteViews contentView){
		PendingIntent siIntent = PendingIntent.getService(mContext, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		notifyBar(mContext,tickerText,icon,noticeId,contentView,siIntent,true);
	}

	/**
	 * 
	 * <font color="#ff0000"><b><p>非法参数: mContext,
	 * intent</p></b></font><br>
	 * 描述：通知栏显示内容
	 * @param mContext 上下文
	 * @param contentTitle 通知栏显示内容
	 * @param title 标题
	 * @param content 显示内容
	 * @param intent 打开的activity intent
	 * @param notificationID 通知栏id
	 */
	public void notifyMessageToActivity(Context mContext,String contentTitle,String title,String content,Intent intent,int notificationID){
		NotificationManager mNotificationManager=(NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		//定义通知栏展现的内容信息
        //这里指定了图标、标题和时间
        Notification mNotification=new Notification(mContext.getApplicationInfo().icon, title, System.currentTimeMillis());
        mNotification.tickerText = contentTitle;
        mNotification.flags=Notification.FLAG_AUTO_CANCEL;
        mNotification.audioStreamType = Notification.STREAM_DEFAULT;
        // The fixed request code means each call cancels the previous activity PendingIntent, so
        // only the latest notification from this method launches its intent.
        PendingIntent contentIntent=PendingIntent.getActivity(mContext, 10031, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        //第二个参数显示的是下拉通知栏显示的推送信息的标题
        //第三个参数显示的是下拉通知栏显示的推送信息的内容
        //第四个参数是一个PendingIntent，我们可以这个参数来指定用户点击了推送信息之后启动谁的组件
        mNotification.setLatestEventInfo(mContext, title, content, contentIntent);
        mNotificationManager.notify(notificationID, mNotification);		
	}
	
	/**
	 * 描述：通知栏显示内容
	 * @param mContext 上下文
	 * @param tickerText 顶部滚动文字
	 * @param iconId 图标
	 * @param notificationID 通知栏id
	 * @param remoteView 自定义视图
	 * @param pendingIntent 打开intent
	 * @param hasSound 是否有声音
	 */
	private void notifyBar(Context mContext,String tickerText,int iconId,int notificationID,RemoteViews remoteView,PendingIntent pendingIntent,boolean hasSound){		
		//定义通知栏展现的内容信息
		NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		//这里指定了图标、文字和时间
		Notification mNotification=new Notification(iconId, tickerText, System.currentTimeMillis());
		// When remoteView is null, no content view is set and only icon and ticker are provided.
		if(remoteView!=null){			
			mNotification.contentView = remoteView;
		}
		mNotification.flags=Notification.FLAG_AUTO_CANCEL;
		// Without sound, defaults stay at 0 and the notification is silent.
		if(hasSound)mNotification.defaults = Notification.DEFAULT_SOUND;
		mNotification.audioStreamType = Notification.STREAM_DEFAULT;
		mNotification.contentIntent = pendingIntent;
		mNotificationManager.notify(notificationID, mNotification);	
	}	
	
	/**
	 * True once the four-argument notifyMessage has run at least once.
	 */
	public boolean isInitNotify(){
		boolean isInit = false;
		if(messageNotification != null){
			isInit = true;
		}
		return isInit;
	}
		
	/**
	 * Requires isInitNotify() to be true first, otherwise the manager field is null; this reposts
	 * the last notification under the current counter ID.
	 */
	public void notifyMessage(){
		messageNotificationManager.notify(messageNotificationID, messageNotification);
	}
	
	/**
	 * Cancels only the ID currently held in the counter, which after later calls may no longer be
	 * the stored notification's ID.
	 */
	public void cancelMessage(){
		messageNotificationManager.cancel(messageNotificationID);
	}
	
	/**
	 * 描述：显示通知信息
	 * @param mContext 上下文
	 * @param title 标题
	 * @param content 显示内容
	 */
	public void displayNotifyMessageView(Context mContext,String title,String content){
		Notification notification = new Notification(mContext.getApplicationInfo().icon, title, System.currentTimeMillis());
		RemoteViews remoteView = new RemoteViews(mContext.getPackageName(), R.layout.notification_view);
		remoteView.setTextViewText(R.id.notification_title_text, title);
		remoteView.setImageViewResource(R.id.notification_image, R.drawable.icon);
		remoteView.setTextViewText(R.id.notification_message_text, content);
		notification.contentView = remoteView;
		notification.flags = Notification.FLAG_AUTO_CANCEL;//清除
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.audioStreamType = Notification.STREAM_DEFAULT;
		//初始化intent
		Intent intent = new Intent(); 
		// The intent is empty and uses the current shared requestCode without incrementing it.
		PendingIntent messagePendingIntent = PendingIntent.getService(mContext, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);  
		notification.contentIntent = messagePendingIntent;
		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Fixed ID 100, so each call replaces the previous notification from this method.
		notificationManager.notify(100, notification);
	}
}
