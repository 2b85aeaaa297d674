/*
 * Shows a paged contact list built either from user ids passed in the hosting activity's intent
 * or, when none are passed, from the local database cache and then from the online users that the
 * socket reports. Background steps run on a two-thread pool or are handed to the activity's
 * excuteTask, and their results reach the views through runOnUiThread, the tasks' success and fail
 * callbacks, or the handler. Shared fields tie the steps together: pageIndex picks a page of ten,
 * isLoading blocks overlapping load-more runs, and isRefresh decides how a failure is shown. The
 * context must be a ContactActivity, because the view casts it to show toasts, run tasks and open
 * sessions.
 */
package com.jh.contact.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseTask;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.OnLineDTO;
import com.jh.common.bean.OnLineUserDTO;
import com.jh.common.messagecenter.IOnLineCallback;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.contact.ContactActivity;
import com.jh.contact.R;
import com.jh.contact.adapter.ContactAdapter;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.model.db.ContactDao;
import com.jh.contact.service.ContactComponentService;
import com.jh.contact.util.NetUtils;
import com.jh.exception.JHException;
import com.jh.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressLint("HandlerLeak")
public class ContactsView extends LinearLayout implements PullToRefreshView.OnHeaderRefreshListener,
		View.OnTouchListener, View.OnClickListener {
	private Context con;
	private ContactDao contactDao;
	private ListView lv_contacts;
	private ContactAdapter contactAdapter;
	private View loadingView;
	private TextView completeView;
	private View contactsView;
	private View addmoreView;
	private View loadLayout;
	private View reloadView;
	private PullToRefreshView refreshView;
	private ExecutorService executorService;
	private List<ContactDTO> contacts;
	/**
	 * Zero-based page number: page n covers userIds positions n*10 to n*10+9, and it is also
	 * passed to getListInfo when the page is read from the cache.
	 */
	private int pageIndex;
	private ContactComponentService service;
	/**
	 * True while an AddMoreContactTask runs; the scroll listener and the footer touch handler
	 * check it, so load-more requests do not overlap.
	 */
	private boolean isLoading;
	/**
	 * Set by pull-to-refresh; it makes refreshFailedTreatment close the header instead of
	 * replacing the list with the reload screen.
	 */
	private boolean isRefresh;
	/**
	 * Starts true, so load-more pages come from the database; LoadUserInfosTask.success clears it,
	 * and later pages come from the server through loadContacts4Page.
	 */
	private boolean isLocalCache = true;
	private String userid;
	private String appId;
	private List<String> userIds = new ArrayList<String>();
	/**
	 * True when the intent carries no ids; the list then comes from the cache or from the online
	 * users, and pull-to-refresh is enabled.
	 */
	private boolean isLoadOnLine;
	/**
	 * Message codes for the handler: MAKE asks again for the online users and RefreshMAKE reports
	 * a failed request.
	 */
	private int MAKE = 100;
	private int RefreshMAKE = 200;

	private String[] ids = { "http://img1.bdstatic.com/img/image/467e61190ef76c6a7ef5c746567fffaaf51f3de6625.jpg",
			"http://img0.bdstatic.com/img/image/shouye/leimu/mingxing.jpg",
			"http://img0.bdstatic.com/img/image/shouye/leimu/mingxing6.jpg",
			"http://imgstatic.baidu.com/img/image/3b87e950352ac65c761aab7ef9f2b21193138aa4.jpg",
			"http://imgstatic.baidu.com/img/image/b812c8fcc3cec3fdd2c20975d488d43f87942735.jpg",
			"http://imgstatic.baidu.com/img/image/42166d224f4a20a4e98280ce92529822720ed01f.jpg",
			"http://image.baidu.com/channel?c=%E7%BE%8E%E5%A5%B3&t=%E9%95%BF%E8%85%BF&s=0",
			"http://image.baidu.com/channel?c=%E7%BE%8E%E5%A5%B3&t=%E9%95%BF%E8%85%BF&s=0",
			"http://imgstatic.baidu.com/img/image/meinvbizhi0207.jpg",
			"http://imgstatic.baidu.com/img/image/hougongdongman0207.jpg" };

	public ContactsView(Context context) {
		super(context);
		initView(context);
	}

	public ContactsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		con = context;
		// The context must be an Activity; a missing "ids" extra gives null, which is handled
		// below.
		userIds = (List<String>) ((Activity) con).getIntent().getSerializableExtra("ids");
		executorService = Executors.newFixedThreadPool(2);
		// 空闲的线程一分钟后退出：关掉的联系人界面不留下线程
		((ThreadPoolExecutor) executorService).setKeepAliveTime(60, TimeUnit.SECONDS);
		((ThreadPoolExecutor) executorService).allowCoreThreadTimeOut(true);
		contactsView = View.inflate(context, R.layout.contacts_listview, null);
		addView(contactsView);
		refreshView = (PullToRefreshView) contactsView.findViewById(R.id.refresh_view);
		loadingView = contactsView.findViewById(R.id.loading_layout);
		reloadView = contactsView.findViewById(R.id.rl_reload);
		reloadView.setOnClickListener(this);
		refreshView.setNoAddMore(true);
		// No ids switches to online mode with pull-to-refresh; given ids turn refresh off and fix
		// the list to those users.
		if (userIds == null || userIds.size() == 0) {
			userIds = new ArrayList<String>();
			isLoadOnLine = true;
			refreshView.setOnHeaderRefreshListener(this);
		} else {
			refreshView.setNoRefresh(true);
		}
		contactDao = new ContactDao(context);
		contactAdapter = new ContactAdapter(context);
		service = ContactComponentService.getInstance();
		contactAdapter.setOnTochClickListener(this);
		addmoreView = View.inflate(context, R.layout.addmore_view, null);
		loadLayout = addmoreView.findViewById(R.id.loading_layout);
		completeView = (TextView) addmoreView.findViewById(R.id.load_complete);
		addmoreView.setOnTouchListener(this);
		loadLayout.setVisibility(View.GONE);
		lv_contacts = (ListView) contactsView.findViewById(R.id.lv_contacts);
		// The footer is added before setAdapter, which older Android versions require for footers.
		lv_contacts.addFooterView(addmoreView);
		lv_contacts.setAdapter(contactAdapter);
		lv_contacts.setOnScrollListener(new NewScrollListener());
		lv_contacts.setOnItemClickListener(new NewOnItemClickListener());
		// The online-user callback is registered before the first load, so the answer to a request
		// made by refreshListView is caught.
		initSocketInfos();
		// Offline at start shows the reload screen; onClick retries later.
		if (NetUtils.isNetworkConnected(context)) {
			refreshListView();
		} else {
			refreshFailedTreatment("当前网络不可用");
		}
	}

	private void initSocketInfos() {
		SocketApi.getInstance(con).setIOnLineCallbackAndTimeOutCallBack(new IOnLineCallback() {
			@Override
			public void onOnLineUsers(Context context, OnLineDTO lineDTO) {
				// The socket's answer replaces the id list. The current user is skipped, so online
				// [a, me, b] becomes [a, b], and then page pageIndex of their details is loaded.
				userIds.clear();
				List<OnLineUserDTO> users = lineDTO.getUserids();
				for (OnLineUserDTO userDTO : users) {
					String fromid = userDTO.getUserid();
					if (fromid.equals(userid)) {
						continue;
					}
					userIds.add(userDTO.getUserid());
				}
				excuteTask(new LoadUserInfosTask());
			}

		}, null);

	}

	/**
	 * During the first load, a failure hides the spinner and the list and shows the reload button.
	 * During pull-to-refresh it only closes the header and keeps the current rows.
	 */
	private void refreshFailedTreatment(String errMsg) {
		((ContactActivity) con).showToast(errMsg);
		if (!isRefresh) {
			loadingView.setVisibility(View.GONE);
			reloadView.setVisibility(View.VISIBLE);
			refreshView.setVisibility(View.GONE);
		} else {
			refreshView.onHeaderRefreshComplete();
		}
	}

	/**
	 * 加载联系人
	 */

	private void refreshListView() {
		executorService.submit(new Runnable() {

			@Override
			public void run() {
				// The user id is read on the pool thread each time, so the cache lookup and the
				// self-filter in the callback use the current user.
				userid = ContextDTO.getUserId();
				if (isLoadOnLine) {
					contacts = contactDao.getListInfo(userid, pageIndex);
					// An empty cache falls back to asking the socket for the online users. The
					// answer arrives in the callback set up by initSocketInfos. The cached list
					// is shown on the UI thread, the only one that may touch the views.
					if (contacts.size() > 0) {
						((ContactActivity) con).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								loadingView.setVisibility(View.GONE);
								contactAdapter.notifyData(contacts);
								// Ten or more cached rows, a full page, show the footer's loading
								// layout, because more pages may follow.
								if (contacts.size() > 9) {
									loadLayout.setVisibility(View.VISIBLE);
								}
							}
						});
					} else {
						getOnlineUserNum();
					}
				} else {
					// With ids given, the first page of their details is fetched straight away.
					excuteTask(new LoadUserInfosTask());
				}
			}
		});
	}

	/**
	 * Asks the socket for the online users; the result arrives later in the IOnLineCallback from
	 * initSocketInfos, not as a return value.
	 */
	public void getOnlineUserNum() {
		executorService.submit(new Runnable() {

			@Override
			public void run() {
				excuteSocket(0);
			}

			/**
			 * @param sum
			 *            失败次数
			 */
			private void excuteSocket(int sum) {
				LogUtil.println(sum + "excuteSocket>>>>>>>>>>>>>>>>");
				try {
					userid = ContextDTO.getUserId();
					appId = AppSystem.getInstance().getAppId();
					SocketApi.getInstance(con).GetOnLineNumberOfPeople(userid, appId);
				} catch (Exception e) {
					if (sum + 1 < 3) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						excuteSocket(sum + 1);
					} else {
						// This runs on a pool thread, so the failure goes through the handler,
						// which calls refreshFailedTreatment where the views can be touched.
						handler.sendEmptyMessage(RefreshMAKE);
						e.printStackTrace();
					}

				}
			}
		});

	}

	/**
	 * This field initializer runs while the view is built, so the Handler is bound to the looper
	 * of the constructing thread, normally the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MAKE) {
				getOnlineUserNum();
			}
			if (RefreshMAKE == msg.what) {
				refreshFailedTreatment("请检查网络");
			}
		}

	};

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Restarts at page 0. The new ids come through the online-user callback, which loads page
		// 0 again.
		isRefresh = true;
		pageIndex = 0;
		getOnlineUserNum();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		LogUtil.println("onTouch>>>>>>>>>>");
		// Returning true consumes touches on the footer while a load-more task runs.
		if (isLoading) {
			return true;
		}
		return false;

	}

	@Override
	public void onClick(View v) {
		// The reload button hides the reload screen, shows the spinner and retries the same source
		// the view was built for.
		if (NetUtils.isNetworkConnected(getContext())) {
			reloadView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			refreshView.setVisibility(View.VISIBLE);
			if (isLoadOnLine) {
				getOnlineUserNum();
			} else {
				excuteTask(new LoadUserInfosTask());
			}
		} else {
			Toast.makeText(getContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 将数据加载到缓存
	 */
	public void updateDBCache() {
		// Replaces this user's cached rows with the current list, clearing first so the cache
		// holds only that list; nothing happens before any list has loaded.
		if (contacts != null) {
			contactDao.cleardb(userid);
			contactDao.add4Batch(userid, contacts);
		}
	}

	private void excuteTask(BaseTask task) {
		((ContactActivity) con).excuteTask(task);
	}

	/**
	 * Example with 23 ids: page 2 gives start 20, end0 30, end 23, so ids 20 to 22 are requested.
	 * Page 3 gives start 30 > 22, so it returns an empty list without calling the service. With no
	 * ids, start 0 > -1, so the result is also empty.
	 */
	private List<ContactDTO> loadContacts4Page(int pageIndex) throws Exception {
		List<ContactDTO> contactList;
		int size = userIds.size();
		int start = pageIndex * 10;
		if (start > size - 1) {
			contactList = new ArrayList<ContactDTO>();
		} else {
			int end0 = start + 10;
			int end = end0 > size ? size : end0;
			List<String> prams = userIds.subList(start, end);
			contactList = service.getAppUserInfos(prams);
		}
		return contactList;
	}

	/** 滚动到列表底部时加载更多联系人 */
	class NewScrollListener implements android.widget.AbsListView.OnScrollListener {

		private int lastPosition;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int first, int visibleCount, int total) {
			LogUtil.println(loadLayout.getVisibility() + ">>>>>>>>>>>>>>>");
			// A load starts only when the user scrolls down (the last visible position grew), the
			// list is not at its top (first != 0), and the last item is visible. total counts the
			// footer, so with 10 contacts total is 11 and position 10 triggers the load.
			int position = view.getLastVisiblePosition();
			LogUtil.println(isLoading + ":" + first + ">>>>>>" + lastPosition + ":" + position + ":" + total);
			if (!isLoading && first != 0 && position > lastPosition) {
				if (position == total - 1) {
					isLoading = true;
					completeView.setVisibility(View.GONE);
					loadLayout.setVisibility(View.VISIBLE);
					excuteTask(new AddMoreContactTask());
					LogUtil.println(">>>>>>addMore");
				}
			}
			// Updated on every call, so the next call can tell the scroll direction.
			lastPosition = position;
		}
	}

	class NewOnItemClickListener implements android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 末行是"加载更多"脚注，不是联系人；列表未加载时只有脚注
			if (contacts != null && position < contacts.size()) {
				((ContactActivity) con).startSessionView(contacts.get(position));
			}
		}
	}

	class AddMoreContactTask extends BaseTask {
		private List<ContactDTO> contactDTOs;

		@Override
		public void doTask() throws JHException {
			try {
				// Each load-more waits three seconds before fetching.
				Thread.sleep(3000);
				// The page number moves forward before the fetch; fail() moves it back, so a retry
				// asks for the same page.
				pageIndex++;// 下一页
				// Pages are read from the database cache until a server load has succeeded, and
				// from the server by userIds after that.
				if (isLocalCache) {
					contactDTOs = contactDao.getListInfo(userid, pageIndex);
				} else {
					contactDTOs = loadContacts4Page(pageIndex);
				}
			} catch (Exception e) {
				throw new JHException(e);
			}
		}

		@Override
		public void fail(String errorMessage) {
			pageIndex--;
			isLoading = false;
			completeView.setVisibility(View.VISIBLE);
			loadLayout.setVisibility(View.GONE);
			completeView.setText("加载失败");
		}

		@Override
		public void success() {
			isLoading = false;
			completeView.setVisibility(View.VISIBLE);
			loadLayout.setVisibility(View.GONE);
			// An empty page means nothing more to show; the rows stay as they are.
			if (contactDTOs.size() > 0) {
				// contacts is the adapter's own list, so it grows here on the UI thread
				contacts.addAll(contactDTOs);
				contactAdapter.notifyData(contacts);
				completeView.setText("加载完成");
			} else {
				completeView.setText("已经是全部内容");
			}
		}
	}

	class LoadUserInfosTask extends BaseTask {
		@Override
		public void doTask() throws JHException {
			try {
				// Uses the current pageIndex, which is 0 after a pull-to-refresh.
				contacts = loadContacts4Page(pageIndex);
				for (ContactDTO contact : contacts) {
					LogUtil.println(contact.isNormal() + ">>>>>>>>>>>>>>>>>");
					// Contacts that are not normal are shown under an anonymous name instead of
					// their own.
					if (!contact.isNormal()) {
						LogUtil.println(">>>>>>>>>>contact.setName(\"匿名用户\")>>>>>>>");
						contact.setName("匿名用户");
					}
				}
				LogUtil.println(contacts.size() + "");
			} catch (Exception e) {
				throw new JHException(e);
			}
		}

		@Override
		public void fail(String errorMessage) {
			refreshFailedTreatment("网络请求错误");
		}

		@Override
		public void success() {
			// From now on, load-more fetches server pages instead of cached ones.
			isLocalCache = false;
			loadingView.setVisibility(View.GONE);
			refreshView.onHeaderRefreshComplete();
			contactAdapter.notifyData(contacts);
			// The footer's loading layout is shown only for a full page of ten or more.
			loadLayout.setVisibility(contacts.size() > 9 ? View.VISIBLE : View.GONE);
		}
	}
}
