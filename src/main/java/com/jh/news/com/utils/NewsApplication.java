/*
 * Application object for the news app. On start it ensures a session exists, registers the push
 * handler and listens for login changes. It stores pushed news messages, notifies about them and
 * forwards new-news and new-revelation events to the home screen while that screen is set. It also
 * serves the default paper, a shared five-thread pool, the current user and the theme choice
 * through static accessors.
 */
package com.jh.news.com.utils;

import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.application.IUserInfo;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.MsgNote;
import com.jh.common.login.ILoginService;
import com.jh.common.messagecenter.DefaultMessageHandler;
import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MessageClient;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.common.messagecenter.notification.MessageNotification;
import com.jh.contact.application.ContactApplication;
import com.jh.news.R;
import com.jh.news.com.receiver.LogoutReceiver;
import com.jh.news.disclose.model.IDisclosedArrive;
import com.jh.news.more.db.NewsMessageDBHelper;
import com.jh.news.news.model.INewsArrive;
import com.jh.news.news.model.NewsMessage;
import com.jh.news.usercenter.model.ReturnUserDTO;
import com.jh.news.usercenter.model.User;
import com.jh.news.usercenter.model.UserSettingHelper;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 新闻应用: 默认报纸, 后台线程池, 当前用户, 以及首页的新新闻/新爆料回调.
 */
public class NewsApplication extends ContactApplication {

	/**
	 * Set in onCreate; static helpers such as getDefaultNewsId and getCurrentUser read their
	 * preferences through it.
	 */
	private static NewsApplication instance;
	/**
	 * Fixed pool of 5 threads shared by the whole app; any more tasks wait in its queue.
	 */
	private static ExecutorService mThreadPool = Executors.newFixedThreadPool(5);
	/**
	 * Cached current user, loaded lazily from preferences and replaced by setUser.
	 */
	private static User user;

	/**
	 * True between showHome and cancelHome; new-news callbacks fire only while it is true.
	 */
	private boolean homeShowing;
	private INewsArrive newsCallback;
	private IDisclosedArrive disclosedCallback;

	@Override
	public void onCreate() {
		// Assigned before super.onCreate, so getInstance returns this app during the parent's
		// start-up and afterwards.
		instance = this;
		super.onCreate();
		// 第一次启动还没有会话: 匿名登录 (新闻的请求要带会话)
		if (!ContextDTO.contextInit()) {
			ILoginService.getIntance().reAnonymousLogin(this);
		}
		// newsHandler is a field initializer, so it already exists when the handler is registered
		// here.
		MessageClient.getInstance().regeditHandler(this, newsHandler);
		// 登录状态广播 (登录, 退出, 换账号) 从启动起就交给 LogoutReceiver
		IntentFilter filter = new IntentFilter(ILoginService.LOGIN_ACTION);
		// On Android 13 and later a runtime receiver must state its export flag; it is registered
		// as not exported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(new LogoutReceiver(this), filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(new LogoutReceiver(this), filter);
		}
	}

	/**
	 * 金币入口要的当前用户: id、名字 (资料里没有时取登录名)、头像
	 */
	@Override
	public void getUserInfo(IUserInfo callback) {
		ReturnUserDTO info = User.getUserPreferences(this).getReturnUserDTO();
		// Falls back to the login name when the profile name is null or empty.
		String name = TextUtils.isEmpty(info.getUserName()) ? ILoginService.getIntance().getLoginUserName() : info.getUserName();
		callback.userInfo(ContextDTO.getUserId(), name, info.getPhoto());
	}

	/**
	 * 推送消息: Code 为 "News_New" 时 PartId 栏目有新新闻 (Content 记为新闻消息), 为 "News_Revelation" 时有新爆料.
	 */
	private DefaultMessageHandler newsHandler = new DefaultMessageHandler() {
		@Override
		public void handleMessage(MessagePacket packet) {
			// Base handling runs first, then each message is examined.
			super.handleMessage(packet);
			if (packet == null || packet.getMessages() == null) {
				return;
			}
			for (JHMessage msg : packet.getMessages()) {
				// The try sits inside the loop, so one malformed message is skipped and the rest
				// of the packet is still handled.
				try {
					JSONObject obj = new JSONObject(msg.getContent());
					String code = obj.optString("Code");
					// Codes are compared ignoring case. News is always stored and notified, but
					// the home callback gets the PartId only while the home screen is showing and
					// a callback is set.
					if ("News_New".equalsIgnoreCase(code)) {
						keepNewsMessage(msg.getMsgId(), obj.optString("Content"));
						if (homeShowing && newsCallback != null) {
							newsCallback.hasNews(obj.optString("PartId"));
						}
					} else if ("News_Revelation".equalsIgnoreCase(code)) {
						// The unread flag is saved even with no callback, so the screen can show
						// it later; the callback gets the raw message content.
						UserSettingHelper.setNewDiscloseMessage(NewsApplication.this, true);
						if (disclosedCallback != null) {
							disclosedCallback.hasNewDisclosed(msg.getContent());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/** 新新闻消息记进消息库（设置页的“消息”一行列出），并在通知栏提示 */
	private void keepNewsMessage(String id, String content) {
		// The message id and the receive time are saved with the content, then a status-bar note
		// shows the content under the news-message title.
		NewsMessage message = new NewsMessage();
		message.setId(id);
		message.setContent(content);
		message.setTime(System.currentTimeMillis());
		NewsMessageDBHelper.getInstance(this).insert(message);
		MsgNote note = new MsgNote();
		note.title = getString(R.string.news_message);
		note.content = content;
		MessageNotification.getInstance().notifyMessage(this, note);
	}

	public static NewsApplication getInstance() {
		return instance;
	}

	/**
	 * 换肤: 给应用设置主题, null 时用保存的主题 (1 红 2 绿 3 蓝 4 黑).
	 */
	public void setfaceTheme(Integer index) {
		// An explicit index overrides the saved one. Anything other than 2, 3 or 4 falls to red;
		// for example, null with a saved 3 gives blue, and 0 or 5 give red.
		int theme = index != null ? index : CommonUtils.getThemeIndex(this);
		if (theme == 2) {
			setTheme(R.style.ThemeGreen);
		} else if (theme == 3) {
			setTheme(R.style.ThemeBlue);
		} else if (theme == 4) {
			setTheme(R.style.ThemeBlack);
		} else {
			setTheme(R.style.ThemeRed);
		}
	}

	public void showHome() {
		homeShowing = true;
	}

	/** 首页关闭: 不再回调它 */
	public void cancelHome() {
		// Also drops both callbacks, so the closed screen is no longer referenced or called.
		homeShowing = false;
		newsCallback = null;
		disclosedCallback = null;
	}

	public void setCallback(INewsArrive callback) {
		newsCallback = callback;
	}

	public void setDisclosedCallback(IDisclosedArrive callback) {
		disclosedCallback = callback;
	}

	/** 默认报纸: 报纸列表里选的, 没选时 assets/defaultNewsId.xml 的 newsId */
	public static String getDefaultNewsId() {
		// A saved choice wins even when it is empty; only null falls back to the assets file.
		String chosen = UserSettingHelper.getDefaultPaperId(instance);
		return chosen != null ? chosen : AppSystem.getInstance().readXMLFromAssets("defaultNewsId.xml", "newsId");
	}

	public static boolean existDefaultNewsId() {
		// False when the id is null or empty.
		return !TextUtils.isEmpty(getDefaultNewsId());
	}

	public static String getDefaultNewspaperName() {
		// Same precedence as getDefaultNewsId: the saved name first, then the assets value.
		String chosen = UserSettingHelper.getDefaultPaperName(instance);
		return chosen != null ? chosen : AppSystem.getInstance().readXMLFromAssets("defaultNewsId.xml", "newsName");
	}

	public static ExecutorService getmThreadPool() {
		return mThreadPool;
	}

	/** 当前用户, 没有时取保存的用户 */
	public static User getCurrentUser() {
		// Loaded from preferences only on first use, then reused until setUser replaces it.
		if (user == null) {
			user = User.getUserPreferences(instance);
		}
		return user;
	}

	public static void setUser(User newUser) {
		user = newUser;
	}
}
