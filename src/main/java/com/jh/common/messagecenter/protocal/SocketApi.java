/*
 * Wraps the native socket library as a per-process singleton for the message center. initSocket
 * registers the app and user with the server once, changeUser and logoutUser swap or drop that
 * registration, and the send methods build command packets field by field before sending them.
 * getMsg reads each incoming packet and routes it by its xns and cmd fields to the online, contact
 * and contact-reply handlers, and by msgtype to the business, user or update handler, then
 * acknowledges and destroys it according to its type. startReceive and stopReceive drive the fetch
 * task chosen by GetMsgFactory, and CountDownUtil times the online-count request.
 */
package com.jh.common.messagecenter.protocal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.messagecenter.IFeedbackCallback;
import com.jh.common.messagecenter.IOnLineCallback;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.common.messagecenter.util.CountDownUtil;
import com.jh.common.test.R;
import com.jh.exception.JHException;
import com.jh.socketc.jni_socket_api;
import com.jh.util.GsonUtil;
import com.jh.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

/**
 *  平台消息处理 【socket】 
 *  规则
 */

public class SocketApi {
	
	private static SocketApi instance;
	/**
	 * The server address comes from AddressConfig when the singleton is created, so a later
	 * address change does not reach an existing instance.
	 */
	private final String messageCenterIp = AddressConfig.getInstance().getMessageAddress();
	private final int messageCenterPort = 4888;
	private String userId;
	private String appId;
	/** 模块线程 */
	private GetMsgTask getMsgs;
	/**
	 * Set only by a successful initSocket and never cleared in this class; it keeps InitSocketEnv
	 * from being called a second time.
	 */
	private boolean hasInit = false;
	private Context context;
	/** 处理socket获取的信息 */
	private UserHandler userHandler;
	private UpdateHandler updateHandler;
	private OnLineHandler onLineHandler;
	private ContactHandler contactHandler;
	private ContactReqHandler contactReqHandler;
	private BusinessHandler busHandler;
	private CountDownUtil countDownUtil;
	private LogUtil logUtil;
	
	/**
	 * Keeps the application context for its own use, while the handlers and the fetch task receive
	 * the context exactly as passed.
	 */
	private SocketApi(Context context) {
		this.context = context.getApplicationContext();
		getMsgs = GetMsgFactory.getTask(context);
		userHandler = new UserHandler(context);
		updateHandler = new UpdateHandler(context);
		onLineHandler = new OnLineHandler(context);
		contactHandler = new ContactHandler(context);
		contactReqHandler = new ContactReqHandler(context);
		busHandler = new BusinessHandler();
		logUtil = LogUtil.newInstance(context, "message");
		countDownUtil = CountDownUtil.getInstance();
	}
	
	/**
	 * 根据用户信息登录消息中心
	 * @throws SocketException 
	 */
	public void initSocket(String appId, String userId) throws SocketException{
		
        // Double-checked on the class lock. An empty appId or userId leaves hasInit false, so a
        // later call retries. Once initialized, calls with other ids do nothing, so switching
        // users must go through changeUser.
        if(!hasInit){
			synchronized (SocketApi.class) {
				if(!hasInit){ 
					if(!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(userId)){
						jni_socket_api.InitSocketEnv(messageCenterIp, messageCenterPort, userId, appId);
						this.appId = appId;
						this.userId = userId;
						hasInit = true;
					}
				}
			}
		}
	}
	
	/**
	 * 单例入口
	 * @param context
	 */
	public static SocketApi getInstance(Context context){
		// The context matters only on the first call; later calls return the existing instance
		// whatever context they pass.
		if(instance == null){
			synchronized (SocketApi.class) {
				if(instance == null){
					instance = new SocketApi(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * 用户发生切换
	 * @param newAppId
	 * @param newUserId
	 */
	public void changeUser(String newAppId, String newUserId){
		// Before initialization this defers to initSocket. After it, the old registration is
		// removed with RemoveApp and the new one added with AddApp, each only when both ids are
		// non-empty. Example: after logoutUser has stored empty ids, changeUser("a1","u1") skips
		// RemoveApp and calls AddApp("u1","a1").
		if(hasInit){
			if(!TextUtils.isEmpty(this.appId) && !TextUtils.isEmpty(this.userId)){
				jni_socket_api.RemoveApp(this.userId, this.appId);
			}
			
			this.appId = newAppId;
			this.userId = newUserId;
			if(!TextUtils.isEmpty(this.appId) && !TextUtils.isEmpty(this.userId)){
				jni_socket_api.AddApp(this.userId, this.appId);
			}
		}else{
			initSocket(newAppId, newUserId);
		}
	}
	
	/**
	 * Clears the ids to empty strings but leaves hasInit true, so the next changeUser takes the
	 * AddApp path instead of calling InitSocketEnv again.
	 */
	public void logoutUser(){
		if(!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(userId)){
			jni_socket_api.RemoveApp(userId, appId);
		}
		appId = "";
		userId = "";
	}
	
	/**
	 * 接收包确认
	 */
	public void sendReceivePacket(long packetId) {
		// Sends the same acknowledgement that getMsg sends for the packets it acknowledges itself,
		// taking the packet id directly.
		jni_socket_api.SendAckPacket(packetId);
	}
	
	/**
	 * 消息发送  自己是标识【fromuid】  对方是【touid】 
	 * 
	 * @param userId
	 * @param content
	 * @param receiverId
	 * @param appId
	 * @param guid
	 */
	public void sendMessage(String userId, String content, String receiverId, String appId, String guid) throws SocketException{
		// Logs in first if needed. This does nothing once initialized, and it also does nothing if
		// either id is empty.
		initSocket(appId, userId);
		// 首先建立数据包索引
		long packetID = jni_socket_api.CreatePacket();
		// CreatePacket returns 0 when no packet could be made, and that is reported as a
		// SocketException with a localized message.
		if (packetID == 0) {
			throw new SocketException(context.getString(R.string.build_send_pakage_fail));
		}
		// 魔数XNS_CHAT_MSG
		jni_socket_api.SetCommand(packetID, "xns", "XNS_CHAT_MSG");
		// 命令SEND_MSG
		jni_socket_api.SetCommand(packetID, "cmd", "SEND_MSG");
		// 发送人标识
		jni_socket_api.SetCommand(packetID, "fromuid", userId);
		// 接收人标识
		jni_socket_api.SetCommand(packetID, "touid", receiverId);
		// sid
		jni_socket_api.SetCommand(packetID, "appid", appId);
		// guid ,自己进行保存到本地数据库，若返回的数据保存着此guid，则发送成功
		jni_socket_api.SetCommand(packetID, "msgid", guid);
		// msg
		try {
			// The body is sent as GBK bytes, matching the GBK decoding of msg in getMsg; every
			// other field is passed as a plain string.
			jni_socket_api.SetCommand_GBK(packetID, "msg", content.getBytes("gbk"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// A return of 0 from SendPacket means the send failed.
		if (jni_socket_api.SendPacket(packetID) == 0) {
			throw new SocketException(context.getString(R.string.send_message_fail));
		}	
	}
	/**
	 * 获取在线人数，结果在接收线程中返回
	 * 
	 * @param userId
	 * @param appId
	 */
	
	public void GetOnLineNumberOfPeople(String userId, String appId) throws SocketException{
		initSocket(appId, userId);
		// 首先建立数据包索引
		long packetID = jni_socket_api.CreatePacket();
		if (packetID == 0) {
			throw new SocketException("建立发送包失败");
		}
		// The countdown starts before the request goes out. It is stopped either below on a failed
		// send or in getMsg when the GET_ONLINE_USER reply arrives, so only a request that gets no
		// reply leaves it running.
		countDownUtil.startTime();//定时
		jni_socket_api.SetCommand(packetID, "xns", "XNS_CHAT_MSG");
		// 命令GET_ONLINE_USER
		jni_socket_api.SetCommand(packetID, "cmd", "GET_ONLINE_USER");
		// 发送人标识
		jni_socket_api.SetCommand(packetID, "fromuid", userId);
		// 接收人标识
		jni_socket_api.SetCommand(packetID, "touid", "0"); 
		// sid
		jni_socket_api.SetCommand(packetID, "appid", appId);
		if (jni_socket_api.SendPacket(packetID) == 0) {
			countDownUtil.stopTime();
			throw new SocketException("发送消息失败");
		}		
	}
	/**
	 * 只支持在线用户的消息【模块线程】
	 */
	public void startReceive(){
		// Delegates to the fetch task that GetMsgFactory picked for this device when the singleton
		// was built.
		getMsgs.startGet();
	}
	/**
	 * 停止接收信息的线程
	 */
	public void stopReceive(){
		// Stopping the task neither closes the socket nor clears the registration; in this class
		// only the REGISTER_CLIENT rejection in getMsg calls CloseSocket.
		getMsgs.stopGet();
	}
	/**
	 * Contact的接口
	 */
	public void setContactCallBack(ContactHandler.ContactCallBack contactCallBack){
		if(contactHandler != null)
			contactHandler.setCallBack(contactCallBack);
	}
	/**
	 * ContactReq的接口
	 */
	public void setContactReqCallBack(ContactReqHandler.ContactReqCallBack CallBack){
		if(contactReqHandler != null)
			contactReqHandler.setCallBack(CallBack);
	}
	/**
	 * userHandler 的反馈 接口
	 */
	public void setFeedBackCallBack(IFeedbackCallback callback){
		if(userHandler != null)
			userHandler.setFeedbackCallback(callback);
	}

	/**
	 * 设置 读在线者 的回调接口
	 */
	public void setIOnLineCallbackAndTimeOutCallBack(IOnLineCallback iOnLineCallback, CountDownUtil.TimeOutCallBack outCallBack, int secound){
		// A null iOnLineCallback keeps the current one. The timeout value is applied only together
		// with a non-null timeout callback; setTimeOut sets it alone.
		if(iOnLineCallback != null)
			onLineHandler.setIOnLineCallback(iOnLineCallback);
		if(outCallBack != null && countDownUtil != null){
			countDownUtil.setTimeOutCallBack(outCallBack);
			countDownUtil.setTimeOut(secound);
		}
	}
	/**
	 * 设置 读在线者 的回调接口
	 */
	public void setIOnLineCallbackAndTimeOutCallBack(IOnLineCallback iOnLineCallback, CountDownUtil.TimeOutCallBack outCallBack){
		// Passes a timeout value of 10.
		setIOnLineCallbackAndTimeOutCallBack(iOnLineCallback, outCallBack, 10);
	}
	/**
	 * 在读在线人数开始前设置超时 时间
	 */
	public void setTimeOut(int secound){
		if(countDownUtil != null){
			countDownUtil.setTimeOut(secound);
		}
	}
	
	/*******************************************************************************************************/
	//注册广播
	private boolean startAlarm = false;
	
	/**
	 * Schedules a repeating RTC_WAKEUP broadcast of receiver.action.msg to this package every 3000
	 * ms, starting now. The flag is checked again under the class lock so two callers cannot both
	 * schedule it.
	 */
	private void startAlarmMsg(){
		if(!startAlarm){
			synchronized (SocketApi.class) {
				if(!startAlarm){
					AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					Intent intent = new Intent("receiver.action.msg");
					intent.setPackage(context.getPackageName());
					PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					  // 开始时间  
					am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 3 * 1000, sender);   
				}
				startAlarm = true;
			}
		}
	}
	/**
	 * Rebuilds the broadcast with the same action, package and request code 0 as startAlarmMsg and
	 * cancels it, then clears the flag so startAlarmMsg can schedule again.
	 */
	private void stopAlarmMsg(){
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("receiver.action.msg");
		intent.setPackage(context.getPackageName());
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(sender);
		startAlarm = false;
	}
	
	
	
	/**************************************************************************************************/
	private long preHeartTime=0;
	private long currentHeartTime=0;
	private int count = 0;

	/**
	 * 主要处理 心跳包 和消息获取
	 */
	protected BaseTask getMsgTask = new BaseTask(){
		@Override
		public void doTask() throws JHException {
			try{								
				// A preHeartTime of 0 marks the first run, which sends a heartbeat at once.
				if(preHeartTime==0){
					jni_socket_api.SendHeartBeat();//心跳包
					preHeartTime = System.currentTimeMillis();
				}										
				currentHeartTime = System.currentTimeMillis();
				// Example: with preHeartTime at 1,000,000 ms, a run at 1,059,999 sends nothing,
				// while one at 1,060,000 sends and moves preHeartTime there. count tallies only
				// these timed heartbeats, not the first one.
				if(currentHeartTime-preHeartTime>=60*1000){//1分钟发一次
					jni_socket_api.SendHeartBeat();//心跳包
					preHeartTime = currentHeartTime;					
					count++;
				}
				
				MessagePacket packet = null;
				// Keeps reading while getMsg yields a packet with a non-zero id. Any null result
				// ends this run's loop, including a packet that was just acknowledged and
				// destroyed.
				do{
					packet = getMsg();
				}
				while(packet!=null&&packet.getPacketId()!=0);
			}catch(Exception e){
				// Exceptions are printed and swallowed, so doTask itself never throws.
				e.printStackTrace();
			}
		}		
	};
	private void log() {
		
	}
	
	/**
	 * 根据循环获得数据结构
	 * 
	 */
	private MessagePacket getMsg(){
		// Returns the MessagePacket built by the business, user or update handler. It returns null
		// when GetPacket gives 0, when registration was rejected, when msgid or msg is missing, or
		// when the type builds nothing.
		MessagePacket packet=null;
		boolean isBusiMsg = false;
		boolean isHaveMsg = false;
		long packetId = jni_socket_api.GetPacket();
		log();
		if(packetId!=0){
			String sXns,sCmd,sRet="", sMsgType, appId, sMsgId,sReback="";
			try {
				sXns=jni_socket_api.GetCommand(packetId, "xns");
				sCmd=jni_socket_api.GetCommand(packetId, "cmd");
				sRet = jni_socket_api.GetCommand(packetId, "ret");
				sReback = jni_socket_api.GetCommand(packetId, "reback");
				// A REGISTER_CLIENT reply from XNS_ROUTER with ret 2 closes the socket and stops
				// the fetch task.
				if("XNS_ROUTER".equalsIgnoreCase(sXns) && "REGISTER_CLIENT".equalsIgnoreCase(sCmd) && sRet.equalsIgnoreCase("2")){
					jni_socket_api.CloseSocket();
					stopReceive();
					return null;
				}
				  
				// A packet matches at most one of the three xns/cmd checks below, and afterwards
				// it still reaches the msgid/msg check.
				sMsgType = jni_socket_api.GetCommand(packetId, "msgtype"); 
				appId = jni_socket_api.GetCommand(packetId, "appid");
				sMsgId =jni_socket_api.GetCommand(packetId,"msgid");
				//在线者接口
				if(isOnLine(sXns,sCmd)){
						// For an online-count reply, ret holds the count and userids the list of
						// users. The countdown started by GetOnLineNumberOfPeople is stopped here.
						busHandler.setPacketId(packetId);	
						String count = sRet;
						String userids = jni_socket_api.GetCommand(packetId, "userids");
						onLineHandler.process(appId,count,userids);
						if(countDownUtil != null && countDownUtil.isAlive()){
							countDownUtil.stopTime();
						}
				}
				if(isContact(sXns,sCmd)){
						busHandler.setPacketId(packetId);
						//获取消息体
						String msgs = new String(jni_socket_api.GetCommand_GBK(packetId, "msg"), "gbk");
						String auid = jni_socket_api.GetCommand(packetId, "touid");
						String time = jni_socket_api.GetCommand(packetId, "sendtime");
						contactHandler.process(msgs,auid,time);
				}
				if(isContactReq(sXns,sCmd)){
						busHandler.setPacketId(packetId);
						String guid = jni_socket_api.GetCommand(packetId, "msgid");
						String req = jni_socket_api.GetCommand(packetId, "ret");
						// A reply to SEND_MSG carries the msgid sent by sendMessage. A ret of "1",
						// after trimming, counts as success and any other non-empty value as
						// failure; an empty ret skips the handler.
						if(!TextUtils.isEmpty(req)){
							boolean pand = false;
							if(req.trim().equals("1"))
								pand = true;
							contactReqHandler.process(pand,guid);
						}
				}
				
				//如果是回调信息，或没有消息体，则不处理
				if(sMsgId == null || jni_socket_api.GetCommand_GBK(packetId, "msg") == null){
					// Packets without msgid or msg, such as the replies handled above, end here
					// and are destroyed without an acknowledgement.
					jni_socket_api.DestroyPacket(packetId);
					return null;
				}
				//获取消息体
				String body = new String(jni_socket_api.GetCommand_GBK(packetId, "msg"), "gbk");
				List<String> liIds = null;
				List<List> liMsgs = null;
				try{
					// Batch form: msgid is a JSON array of ids and msg is a JSON array holding one
					// list per message.
					liIds =  GsonUtil.parseList(sMsgId, String.class);
					liMsgs = GsonUtil.parseList(body, List.class);
					
				}catch(Exception e){
					// 不是列表格式时按单条消息处理
					if(!TextUtils.isEmpty(body)){
						// Single-message fallback under one id. A body starting with "[" is parsed
						// as one list of strings; anything else becomes a one-item list. Example:
						// msgid "m1" with body "hello" gives ids ["m1"] and messages [["hello"]].
						// An empty body skips this step.
						if(body.startsWith("[")){
							liIds = new LinkedList<String>();
							liIds.add(sMsgId);
							liMsgs = new LinkedList<List>();
							liMsgs.add(GsonUtil.parseList(body, String.class));
						}else{
							liIds = new LinkedList<String>();
							liIds.add(sMsgId);
							liMsgs = new LinkedList<List>();
							List<String> list = new LinkedList<String>();
							list.add(body);
							liMsgs.add(list);
						}
					}
				}
				//按消息类型分发处理

				if(isBusiness(sMsgType)){
					// isHaveMsg is set only when the business handler returned at least one
					// message. SYS_MSG and unknown types build no packet.
					busHandler.setPacketId(packetId);
					packet = busHandler.process(liIds, liMsgs, appId, sMsgType);
					if(packet!=null&&packet.getMessages()!=null&&packet.getMessages().size()>0)
						isHaveMsg = true;
					isBusiMsg = true;
				}else if(isUser(sMsgType)){
					userHandler.setPacketId(packetId);
					packet = userHandler.process(liIds, liMsgs, appId, sMsgType);
				}else if(isSys(sMsgType)){
					
				}else if(isUpdate(sMsgType)){
					updateHandler.setPacketId(packetId);
					packet = updateHandler.process(liIds, liMsgs, appId, sMsgType);
				}
				
				// A non-business packet is acknowledged only when the server set reback to 1, and
				// it is always destroyed. A business packet with messages is neither acknowledged
				// nor destroyed here, and its id stays with busHandler; sendReceivePacket can
				// acknowledge it later. A business packet with no messages is acknowledged and
				// destroyed at once.
				if(!isBusiMsg){
					if(sReback.equalsIgnoreCase("1"))
						jni_socket_api.SendAckPacket(packetId);
					jni_socket_api.DestroyPacket(packetId);
				}else{
					if(!isHaveMsg){
						jni_socket_api.SendAckPacket(packetId);
						jni_socket_api.DestroyPacket(packetId);
					}
				}
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return packet;
	}
	
	
	private boolean isOnLine(String sXns,String sCmd){
		boolean isflag = false;
		// The three xns/cmd predicates compare case-insensitively.
		if(sCmd.equalsIgnoreCase("GET_ONLINE_USER") && sXns.equalsIgnoreCase("XNS_CHAT_MSG")){
			isflag = true;
		};
		return isflag;
	}
	
	private boolean isContact(String  sXns,String sCmd){
		boolean isflag = false;
		if(sXns.equalsIgnoreCase("XNS_CHAT_MSG") && sCmd.equalsIgnoreCase("PUSH_MSG")){
			isflag = true;
		}
		return isflag;
	}
	
	private boolean isContactReq(String  sXns,String sCmd){
		boolean isflag = false;
		if(sXns.equalsIgnoreCase("XNS_CHAT_MSG") && sCmd.equalsIgnoreCase("SEND_MSG")){
			isflag = true;
		}
		return isflag;
	}
	
	
	/**
	 * UP_MSG, SYS_MSG and BUSI_MSG must match in exact case, while USER_MSG matches in any case.
	 */
	private boolean isUpdate(String msgtype){
		return msgtype.equals("UP_MSG");
	}
	
	private boolean isSys(String msgtype){
		return msgtype.equals("SYS_MSG");
	}
	
	private boolean isBusiness(String msgtype){
		return msgtype.equals("BUSI_MSG");
	}
	private boolean isUser(String msgtype){
		return msgtype.equalsIgnoreCase("USER_MSG");
	}
	
	private boolean isAdvertisement(String msgtype){
		return msgtype.equalsIgnoreCase("APPAD_MSG");
	}
}
