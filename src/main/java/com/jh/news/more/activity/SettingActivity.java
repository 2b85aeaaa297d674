/*
 * Builds the settings screen: the title bar, the version and update rows, the login state, the
 * image-loading choice, the rows that open other screens, and the news message list. onCreate
 * wires every listener once and starts a background lookup of the publisher logo. onResume
 * refreshes the account name and the login button each time the screen returns, including after
 * LoginActivity. Logging out clears the stored account state, switches to anonymous login,
 * broadcasts, and then calls onResume directly to redraw.
 */
package com.jh.news.more.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jh.common.about.activity.FeedBackActivityNew;
import com.jh.common.about.view.CheckUpdateView;
import com.jh.common.about.view.VersionsView;
import com.jh.common.bean.ContextDTO;
import com.jh.common.image.ImageLoader;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.more.db.NewsMessageDBHelper;
import com.jh.news.news.activity.CommentReplyMeActivity;
import com.jh.news.news.activity.MyCommentNewActivity1;
import com.jh.news.news.activity.MyFavouriteActivity;
import com.jh.news.news.activity.NewsSearchActivity;
import com.jh.news.news.activity.PaperActivity;
import com.jh.news.news.model.NewsMessage;
import com.jh.news.org.GetOwnerTask;
import com.jh.news.org.IGetOrgInfo;
import com.jh.news.org.OrgInfoDto;
import com.jh.news.usercenter.model.UserSettingHelper;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 更多：版本、发布者、登录/退出、读新闻时的图片加载方式，以及我的评论、回复我的、收藏、搜索、报纸、消息、反馈、检查更新
 */
public class SettingActivity extends BaseActivity {
	/** boolean extra：打开后即列出新闻消息（点通知栏的新闻消息时） */
	public static final String SHOW_MESSAGES = "showMessages";
	/**
	 * Both views are written in onResume, so they must be found in onCreate before the first
	 * resume.
	 */
	private TextView account;
	private Button login;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		View bar = findViewById(R.id.setting_titlebar);
		((TextView) bar.findViewById(R.id.include_nav_textview_title)).setText(R.string.setting);
		bar.findViewById(R.id.include_nav_save_button_save).setVisibility(View.INVISIBLE);
		bar.findViewById(R.id.include_nav_save_button_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((VersionsView) findViewById(R.id.setting_version)).setVersionContent(this);
		CheckUpdateView update = (CheckUpdateView) findViewById(R.id.setting_check_update);
		update.setResourcesContent();
		update.setOnClickListener(update.onClickListener);
		account = (TextView) findViewById(R.id.setting_account);
		login = (Button) findViewById(R.id.setting_login);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's action is decided at tap time from the login service, not from its
				// current label.
				if (ILoginService.getIntance().isUserLogin()) {
					logout();
				} else {
					show(LoginActivity.class);
				}
			}
		});
		initLoadImage();
		open(R.id.setting_mycomment, MyCommentNewActivity1.class);
		open(R.id.setting_reply_me, CommentReplyMeActivity.class);
		open(R.id.setting_favourite, MyFavouriteActivity.class);
		open(R.id.setting_search, NewsSearchActivity.class);
		open(R.id.setting_papers, PaperActivity.class);
		open(R.id.setting_feedback, FeedBackActivityNew.class);
		findViewById(R.id.setting_message).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMessages();
			}
		});
		final ImageView logo = (ImageView) findViewById(R.id.setting_publisher_logo);
		excuteTask(new GetOwnerTask(this, new IGetOrgInfo() {
			@Override
			public void success(OrgInfoDto orgInfo) {
				// A null owner keeps the laid-out image; noContent and fail do nothing, so the
				// logo stays as it is.
				if (orgInfo != null) {
					ImageLoader.load(SettingActivity.this, logo, orgInfo.getLogoUrl(), R.drawable.ic_launcher);
				}
			}

			@Override
			public void noContent() {
			}

			@Override
			public void fail() {
			}
		}));
		if (getIntent().getBooleanExtra(SHOW_MESSAGES, false)) {
			showMessages();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean in = ILoginService.getIntance().isUserLogin();
		account.setText(in ? ILoginService.getIntance().getLoginUserName() : getString(R.string.not_login));
		login.setText(in ? R.string.logout : R.string.login);
	}

	private void open(int rowId, final Class<?> cls) {
		findViewById(rowId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(cls);
			}
		});
	}

	/** 退出登录：清掉会话，改回匿名登录 */
	private void logout() {
		ILoginService service = ILoginService.getIntance();
		// Password, session, login flag, shared context and the app's user are all cleared before
		// reAnonymousLogin is called.
		service.clearLoginPassword();
		service.clearSession();
		SharedPreferencesUtil.getInstance().saveLoginTag(false);
		try {
			ContextDTO.setContext(null);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		NewsApplication.setUser(null);
		service.reAnonymousLogin(this);
		// 2：停掉未完成的爆料上传 (LogoutReceiver)；3：登出
		service.sendBroadCast(this, 2);
		service.sendBroadCast(this, 3);
		// Called directly so the account text and the button switch to their logged-out labels
		// without leaving the screen; isUserLogin decides which text appears.
		onResume();
	}

	/** 图片加载方式：总是 / 仅 Wi-Fi / 从不 */
	private void initLoadImage() {
		RadioGroup group = (RadioGroup) findViewById(R.id.setting_load_image);
		// Never takes precedence over Wi-Fi only, and always is the fallback when neither flag is
		// 1, so inconsistent stored flags still check exactly one button.
		if (UserSettingHelper.getLoadImageType_noAlways(this) == 1) {
			group.check(R.id.setting_load_never);
		} else if (UserSettingHelper.getLoadImageType_onlywifi(this) == 1) {
			group.check(R.id.setting_load_wifi);
		} else {
			group.check(R.id.setting_load_always);
		}
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// All three flags are rewritten on every change, so exactly one of them is 1. For
				// example, choosing Wi-Fi stores always 0, Wi-Fi 1 and never 0.
				UserSettingHelper.setLoadPicWhenReadNews_always(SettingActivity.this, checkedId == R.id.setting_load_always ? 1 : 0);
				UserSettingHelper.setLoadImageType_onlywifi(SettingActivity.this, checkedId == R.id.setting_load_wifi ? 1 : 0);
				UserSettingHelper.setLoadImageType_noAlways(SettingActivity.this, checkedId == R.id.setting_load_never ? 1 : 0);
			}
		});
	}

	/** 新闻消息：点一条删除它，或全部清空 */
	private void showMessages() {
		final NewsMessageDBHelper db = NewsMessageDBHelper.getInstance(this);
		// The messages are reread on each call, and the dialog rows match this list index for
		// index.
		final List<NewsMessage> messages = db.getNewsMessage();
		String[] items = new String[messages.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = messages.get(i).getContent();
		}
		new AlertDialog.Builder(this).setTitle(messages.isEmpty() ? R.string.no_message : R.string.news_message)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A dialog built with setItems closes itself on a tap, so deleting a
						// message reopens the dialog with the reloaded list.
						db.delete(messages.get(which));
						showMessages();
					}
				}).setPositiveButton(R.string.clear, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing does not reopen the dialog.
						db.clear();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
