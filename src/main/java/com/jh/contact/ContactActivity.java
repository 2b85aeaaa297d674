/*
 * Hosts a two-page ViewPager with page 0 a ContactsView and page 1 a SessionsView, plus two tab
 * labels and a sliding cursor bar under them. Tab clicks and page swipes both end in
 * setTabSelected, which recolours the labels, while the page listener slides the cursor by half
 * the screen width and tracks currIndex. The activity registers with MessageControler and forwards
 * incoming message lists to the sessions page. In onDestroy it unregisters, has both pages write
 * their caches and shuts its two-thread pool, which clears pending chat notifications at creation
 * and on each new intent.
 */
package com.jh.contact;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.common.collect.BaseCollectActivity;
import com.jh.contact.adapter.MyPagerAdapter;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.service.MessageControler;
import com.jh.contact.service.MessageObserver;
import com.jh.contact.util.NotificationUtil;
import com.jh.contact.view.ContactsView;
import com.jh.contact.view.SessionsView;
import com.jh.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContactActivity extends BaseCollectActivity implements
		View.OnClickListener, MessageObserver {

	private TextView tvAllContacts;
	private TextView tvRecentContacts;

	private ImageView cursor;
	/**
	 * Cursor width in pixels, half the screen width; it is also the distance each tab-switch
	 * animation moves the cursor.
	 */
	private int bmpW;
	/**
	 * Page the cursor currently sits under; the page listener reads it to pick the animation
	 * direction before overwriting it.
	 */
	private int currIndex = 0;

	private ViewPager mPager;// 页卡内容

	private List<View> listViews;

	/**
	 * Background pool used only for clearing notifications.
	 */
	private ExecutorService executors;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_view);
		findViewById(R.id.iv_retu).setOnClickListener(this);

		initTabView();
		initViewPager();

		// Must exist before clearnotification below, which submits its work to this pool.
		executors = Executors.newFixedThreadPool(2);

		clearnotification();
	}

	private void initTabView() {
		tvAllContacts = (TextView) findViewById(R.id.text1);
		tvRecentContacts = (TextView) findViewById(R.id.text2);
		tvAllContacts.setOnClickListener(this);
		tvRecentContacts.setOnClickListener(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// 游标宽度为屏幕宽度的一半
		bmpW = screenW / 2;

		cursor = (ImageView) findViewById(R.id.cursor);

		// 新建layoutParam 内容是布局的宽跟高
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				bmpW, DensityUtil.dip2px(this, 2));
		// 使用layoutParam 这个对象给布局设置宽跟高
		cursor.setLayoutParams(linearParams);
		/**
		 * 为游标指定初始坐标
		 */
		Matrix matrix = new Matrix();
		// The cursor starts under the first tab (contacts, index 0), where currIndex starts too.
		matrix.postTranslate(0, 0);
		cursor.setImageMatrix(matrix);
	}

	private void initViewPager() {
		// 最终显示的View
		mPager = (ViewPager) findViewById(R.id.vPager);
		// Order matters: elsewhere in this class index 0 is cast to ContactsView and index 1 to
		// SessionsView.
		listViews = new ArrayList<View>();
		listViews.add(new ContactsView(this));
		listViews.add(new SessionsView(this));
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

		// A caller that sets isMessage to true opens on the sessions page; otherwise the contacts
		// page is shown.
		boolean isMessage = getIntent().getBooleanExtra("isMessage", false);
		mPager.setCurrentItem(isMessage ? 1 : 0);

		// Paired with removeObserver in onDestroy, so onMessage reaches the sessions page only
		// while this activity lives.
		MessageControler.getInstance().addObserver(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// With isMessage the sessions page is shown and reloaded; any other intent, such as the
		// one ContactDetailActivity sends with a session extra, is handed to the sessions page to
		// process.
		boolean isMessage = intent.getBooleanExtra("isMessage", false);
		if (isMessage) {
			mPager.setCurrentItem(1);
			((SessionsView) listViews.get(1)).refreshSessionView();
		} else {
			((SessionsView) listViews.get(1))
					.onViewForResult(intent);
		}
		clearnotification();
	}

	@Override
	public void onMessage(List<MessageBody> message) {
		((SessionsView) listViews.get(1)).onMessage(message);
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Built when the listener is created, after initTabView has set bmpW, so both move exactly
		 * one tab width.
		 */
		private TranslateAnimation toLeftAnimation = new TranslateAnimation(
				bmpW, 0, 0, 0);// 向左移动一个身位
		private TranslateAnimation toRightAnimation = new TranslateAnimation(0,
				bmpW, 0, 0);// 向右移动一个身位

		MyOnPageChangeListener() {
		}

		@Override
		public void onPageSelected(int index) {
			Animation animation = null;
			// The direction depends on the page being left: leaving page 1 slides left, leaving
			// page 0 slides right. Example: on a 1080-pixel-wide screen bmpW is 540, so going from
			// page 0 to page 1 animates the cursor from x 0 to 540.
			if (currIndex == 1) {
				animation = toLeftAnimation;
			} else if (currIndex == 0) {
				animation = toRightAnimation;
			}
			currIndex = index;
			animation.setFillAfter(true);// 执行的效果是true，页面不会回到原来的位子
			animation.setDuration(300);
			cursor.startAnimation(animation);

			setTabSelected(index);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	public void startSessionView(ContactDTO contact) {
		Intent i = new Intent(this, ContactDetailActivity.class);
		i.putExtra("ContactDTO", contact);
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.text1 == id) {
			// setTabSelected is also called directly, so the colours are set even if the pager
			// reports no page change.
			mPager.setCurrentItem(0);
			setTabSelected(0);
		} else if (R.id.text2 == id) {
			mPager.setCurrentItem(1);
			setTabSelected(1);
		} else if (R.id.iv_retu == id) {
			finish();
		}
	}

	/**
	 * Any value other than 0 highlights the sessions tab; the selected label turns red and the
	 * other black.
	 */
	public void setTabSelected(int select) {
		Resources res = getResources();
		if (select == 0) {
			tvAllContacts.setTextColor(res.getColor(R.color.red));
			tvRecentContacts.setTextColor(res.getColor(R.color.black));
		} else {
			tvAllContacts.setTextColor(res.getColor(R.color.black));
			tvRecentContacts.setTextColor(res.getColor(R.color.red));
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering before the pages write their caches stops new messages from reaching the
		// sessions page during teardown.
		MessageControler.getInstance().removeObserver(this);
		((ContactsView) listViews.get(0)).updateDBCache();
		((SessionsView) listViews.get(1)).updateDBCache();
		// Lets an already submitted clearing task finish but accepts no new ones.
		executors.shutdown();
		super.onDestroy();
	}

	private void clearnotification() {
		// clear notification
		executors.submit(new Runnable() {

			@Override
			public void run() {
				// Runs off the main thread and clears only when NotificationUtil holds pending
				// chat entries.
				if (!NotificationUtil.getInstance(ContactActivity.this)
						.isChatMsgEntitiesEmpty()) {
					NotificationUtil.getInstance(ContactActivity.this)
							.clearNotification();
				}
			}
		});
	}

}
