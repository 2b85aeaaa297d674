/*
 * Drives the news home screen. It loads the default paper's part list from the local database, or
 * from the network when that list is missing or stale, and builds a pager with one page per part,
 * a tab strip kept in step with it, and a bottom menu laid out from a table order. Refresh,
 * load-more and retry tasks all end in doTaskSuccess. That method rebinds the list of the page
 * they loaded, remaps currentIndex when the part list changed, and merges hotspot ads. A Timer
 * posts SWITCHIAMGE messages to the main-thread handler, which advances the current page's hotspot
 * pager and reports ad views. The callbacks share currentIndex, the new-message map and several
 * one-shot flags.
 */
package com.jh.news.v4;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.advertisement.manager.AdsFisrtPageCallBackManager;
import com.jh.advertisement.manager.AdsSubmitResultCallBackManager;
import com.jh.advertisement.manager.AdvertiseOperateManager;
import com.jh.advertisement.manager.IAdsFisrtPageCallBack;
import com.jh.advertisement.manager.IAdsSubmitCallBack;
import com.jh.advertisement.view.AdvertisementView;
import com.jh.app.util.BaseTask;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.app.application.AppSystem;
import com.jh.common.application.IUserInfo;
import com.jh.common.application.PublicApplication;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.upload.UpLoadService;
import com.jh.common.utils.DateUtils;
import com.jh.contact.ContactActivity;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.utils.Configure;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.com.utils.NewsApplication;
import com.jh.contact.view.ProgressDialog;
import com.jh.news.disclose.activity.NewsDisclosedActivity;
import com.jh.news.disclose.model.IDisclosedArrive;
import com.jh.news.more.activity.SettingActivity;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.news.activity.NewsDialog;
import com.jh.news.news.adapter.ViewPagerAdapter;
import com.jh.news.news.model.HotSpotNewsDTO;
import com.jh.news.news.model.INewsArrive;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.news.model.ReturnPartDTO;
import com.jh.news.news.view.ChildViewPager;
import com.jh.news.news.view.HomeButtonView;
import com.jh.news.start.preferences.LoadingHelper;
import com.jh.news.usercenter.model.UserSettingHelper;
import com.jh.news.v4.ads.ADsArrangementManager;
import com.jh.news.v4.ads.ITurnADsLoad;
import com.jh.news.v4.ads.LoadADsTask;
import com.jh.news.v4.table.CusTomTable;
import com.jh.news.v4.table.CustomHtmlUrlActivity;
import com.jh.news.v4.table.TableManager;
import com.jh.news.v4.table.TableParser;
import com.jh.util.LogUtil;
import com.pelmedor.gold.GoldMainActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home activity. It implements the pager's per-page load callback, the page-selected hook and both
 * pull-to-refresh listeners, so those components call straight back into it.
 */
public class HomePaperActivity extends BaseActivity implements
		ViewPagerAdapter.ILoadProNextPartInfo, MainViewPagerLisener.IDoTaskOnPageSelected,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Filled by getDefaultPaperId from NewsApplication. GetFirstPage requests parts for this id,
	 * so it must be set before that task runs.
	 */
	private String defaultPaperId;
	private String userId;
	private PluginScrollViewNew mPluginScrollView;// 顶部的分类滚动条
	private ViewPagerAdapter mainViewPagerAdapter; // 主ViewPager的Adapter
	private ChildViewPager mainViewPager;
	private MainViewPagerLisener mainViewPagerListener; // 主ViewPager的Liseter
	private LinearLayout netnotdate;
	/**
	 * Part list behind the pager and tabs. It is loaded from the database in getData or replaced
	 * in GetFirstPage.success, and stays null until one of them runs.
	 */
	private PartListDTO partListDTO;
	private ListView newsListView;
	private TextView defaultpapertitle;// 默认报纸标题
	private TextView online_userscount;

	private HomeButtonView home, revelations, custom, gold, more;
	private View menuView;
	/**
	 * Adapter of the list that doTaskSuccess last rebound. The item click handler notifies it
	 * after opening a story.
	 */
	HomeDataAdapter homeDataAdapter;
	/**
	 * Drops a second item click while one is being handled; the click handler sets it back to true
	 * at its end.
	 */
	private boolean onItemClick = true;
	private Button quanzi;

	private static final int SWITCHIAMGE = 1005;

	public static final int USERS_COUNT = 101;
	public static final int EXITAPPLICATION = 1000;

	/**
	 * Set by the first back press. The EXITAPPLICATION message clears it two seconds later, so the
	 * app exits only on a second press inside that window.
	 */
	private boolean isExit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		((NewsApplication) getApplication()).setfaceTheme(null);
		super.onCreate(savedInstanceState);
		// The full-screen flag set here is cleared again by quitFullScreen at the start of
		// initView, before the layout is attached.
		setFullScreen();
		((NewsApplication) getApplication()).showHome();
		initView();
		((PublicApplication) getApplication()).setRootActivity(this);

		// When both image-loading settings are still 0, switches on always loading pictures, so
		// the user gets images without having chosen a mode.
		if (UserSettingHelper.getLoadImageType_noAlways(this) == 0
				&& UserSettingHelper.getLoadImageType_onlywifi(this) == 0) {
			UserSettingHelper.setLoadPicWhenReadNews_always(this, 1);
		}
		
		// Runs after initView, because the ad view is looked up by id in the content view that
		// initView sets.
		initAdvertise();
	}

	/**
	 * Keys are ADId + "_" + userId. A true value means the submit callback reported success for
	 * that ad and user, and the SWITCHIAMGE handler then stops sending view reports for that pair.
	 */
	private Map<String, Boolean> advertiseMap;
	
	void initAdvertise() {
		advertiseMap = new HashMap<String, Boolean>();
		
		// The user id is read from ContextDTO when the callback fires, so a success is recorded
		// for whoever is logged in at that moment. Failures are only logged and leave the map
		// unchanged.
		AdsSubmitResultCallBackManager.getInstance().setCurrentActivity(new IAdsSubmitCallBack() {
			@Override
			public void loadAdsSuccess(String ADId) {
				userId = ContextDTO.getUserId();
				advertiseMap.put(ADId + "_" + userId, true);
			}
			@Override
			public void loadAdsFailed(String errMsg) {
				LogUtil.println("errMsg:"+errMsg);
			}
		});
		// 首页图片广告：加载后滑入，滑入后上报曝光，点击上报并打开链接
		final AdvertisementView homeAds = (AdvertisementView) findViewById(R.id.home_ads_view);
		// First-page ad data is handed to the view together with its file path on the sd card. A
		// failure is ignored and the view stays as it was.
		AdsFisrtPageCallBackManager.getInstance().setCurrentActivity(new IAdsFisrtPageCallBack() {
			@Override
			public void loadAdsSuccess(AdvertiseResponseDTO advertiseBean, String sdcardPath) {
				homeAds.FillDataByFirstPage(advertiseBean, sdcardPath);
			}
			@Override
			public void loadAdsFailed(String errMsg) {
			}
		});
		homeAds.setAdvertiseShow(new AdvertisementView.AdvertiseShow() {
			@Override
			public void advertiseShowing(AdvertisementView advtismentView, int position) {
				advtismentView.browseAdvertise(0);
			}
		}, 0);
		homeAds.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				homeAds.clickAdvertise(0);
			}
		});
		// Loading starts only after the show and click hooks are attached, so even the first
		// showing is reported.
		homeAds.startLoadAdvertise(0);
	}

	/**
	 * Order matters: the layout is set first, then views are looked up, then data is loaded, and
	 * only then is the new-news callback registered.
	 */
	private void initView() {
		quitFullScreen();
		setContentView(R.layout.home_activity_new);
		// Moves the stored preference from 4 to 5 when the home screen opens; any other value is
		// left alone.
		if (LoadingHelper.getUserPreferences(this) == 4) {
			LoadingHelper.setUserPreferences(this, 5);
		}
		initViewById();
		initData();

		((NewsApplication) getApplication()).setCallback(new INewsArrive() {
			@Override
			public void hasNews(final String partId) {
				try {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hasNewMessage.put(partId, true);
							mPluginScrollView.hasNew(partId);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * setTitle runs first. getData then needs the id that getDefaultPaperId stores in
	 * defaultPaperId, which GetFirstPage reads later.
	 */
	private void initData() {
		setTitle();
		getData(getDefaultPaperId());
	}

	protected void startSetting() {
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);

	}

	/**
	 * The whole table goes in the "custom" extra, so CusTomTable must stay a type that
	 * Intent.putExtra accepts.
	 */
	protected void startCustomUrl(CusTomTable table) {
		Intent intent = new Intent(this, CustomHtmlUrlActivity.class);
		intent.putExtra("custom", table);
		startActivity(intent);
	}

	/**
	 * The gold screen opens only inside the user-info callback, so nothing is launched until the
	 * application delivers the user info.
	 */
	protected void startGold() {
		((PublicApplication) getApplicationContext())
				.getUserInfo(new IUserInfo() {

					@Override
					public void userInfo(String userId, String userName,
							String photo) {
						GoldMainActivity.startGoldApp(HomePaperActivity.this);
					}
				});
	}

	/**
	 * A logged-in user gets the disclosure screen and the new-item dot is hidden. Otherwise the
	 * login screen opens and the dot is left as it is.
	 */
	protected void startRevelation() {
		if (ILoginService.getIntance().isUserLogin()) {
			revelations.setVisiblePoint(View.INVISIBLE);
			show(NewsDisclosedActivity.class);
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * With no parts, it shows netnotdate with a tap that retries getFirstPage and hides the tabs.
	 * Otherwise the adapter is created once, reused, and given the new parts on each call. The
	 * tabs get name and id pairs in the same order as the pages, so tab i always maps to page i.
	 */
	private void initMainAdapter() {
		List<PartDTO> parts = partListDTO == null ? null : partListDTO.getPartList();
		if (parts == null || parts.size() == 0) {
			netnotdate.setVisibility(View.VISIBLE);
			mPluginScrollView.setVisibility(View.GONE);
			netnotdate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getFirstPage();
				}
			});
		} else {
			mPluginScrollView.setVisibility(View.VISIBLE);
			if (mainViewPagerAdapter == null) {
				mainViewPagerAdapter = new HomeViewPagerAdapter(parts, this);
			}
			mainViewPagerAdapter.setParts(parts);
			netnotdate.setVisibility(View.GONE);

			mainViewPagerAdapter.setViewId(R.layout.home_main_pager);
			mainViewPagerAdapter.setLoadInfo(HomePaperActivity.this);

			mainViewPager.setAdapter(mainViewPagerAdapter);

			// At index 0 the pager is moved explicitly. For a larger index, only the tab is
			// selected below, after the tabs are rebuilt.
			if (currentIndex == 0) {
				mainViewPager.setCurrentItem(currentIndex);
			}
			List<ReturnPartDTO> dtos = new ArrayList<ReturnPartDTO>();
			for (PartDTO partDTO : parts) {
				ReturnPartDTO dto = new ReturnPartDTO();
				dto.setPartName(partDTO.getPartName());
				dto.setPartId(partDTO.getPartId());
				dtos.add(dto);
			}
			mPluginScrollView.setTestList(dtos);
			mPluginScrollView.setViewPager(mainViewPager);

			if (currentIndex > 0) {
				mPluginScrollView.buttonSelected(currentIndex);
			}

			// The listener is created once and reused. It forwards each selection to
			// doTaskOnPageSelected.
			if (mainViewPagerListener == null) {
				mainViewPagerListener = new MainViewPagerLisener();
			}
			mainViewPagerListener.setDoTask(HomePaperActivity.this);
			mainViewPager.setOnPageChangeListener(mainViewPagerListener);
		}
		
	}

	/**
	 * Merges turn ads into a part's hotspot list and refreshes the carousel and list of the
	 * current page. When part is null, it falls back to the part at currentIndex, but only if the
	 * list is long enough for that index.
	 */
	private void notifyTurnNewsAdapter(PartDTO part) {
		List<AdvertiseResponseDTO> ads = ADsArrangementManager.getInstance()
				.getPartTurnADs();
		if (part == null && partListDTO != null
				&& partListDTO.getPartList() != null
				&& partListDTO.getPartList().size() > currentIndex) {
			part = partListDTO.getPartList().get(currentIndex);
		}
		List<HotSpotNewsDTO> hots = part.getHotSpot();
		if (hasHotsNews(part)) {
			// Merges only when preferences say the part has no turn ads yet, or when none of its
			// hotspots carries an ad id. hasADs is reached only after hasHotsNews confirms the
			// list is non-null.
			if (!HomeSharedPrefreshUtil.getInstance().getPartHasTurnADs(
					part.getPartId())|| !hasADs(part)) {
				ADsArrangementManager.getInstance().setHotNews(ads, hots, part);
				if (mainViewPager != null && mainViewPager.getAdapter() != null) {
					View currentView = ((ViewPagerAdapter) mainViewPager
							.getAdapter()).getView(currentIndex);
					if (currentView != null) {
						ListView listview = (ListView) currentView
								.findViewById(R.id.home_main_pager_newslistview);
						// Changes are made only once the list has rows. The carousel adapter is
						// updated only when the list adapter exposes a pager, but the list itself
						// is notified either way.
						if (listview.getAdapter() != null&& listview.getAdapter().getCount() > 0) {
							if(((HomeDataAdapter) listview.getAdapter()).getPager()!=null){
								TurnViewPagerAdapter adapter = (TurnViewPagerAdapter) ((HomeDataAdapter) listview.getAdapter()).getPager().getAdapter();
								adapter.setParts(hots);
								adapter.notifyDataSetChanged();
							}
							((HomeDataAdapter) listview.getAdapter()).notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

	/**
	 * Returns false for a null or empty hotspot list, true otherwise.
	 */
	public boolean hasHotsNews(PartDTO part) {
		boolean flag = true;
		if (part.getHotSpot() == null || part.getHotSpot().size() == 0) {
			flag = false;
		}
		return flag;
	}
	/**
	 * Stops at the first hotspot whose ad id is non-null and differs from the constant. The
	 * hotspot list must be non-null, because the loop reads it directly.
	 */
	public boolean hasADs(PartDTO part) {
		boolean flag = false;
		List<HotSpotNewsDTO> hots = part.getHotSpot();
		for (HotSpotNewsDTO hotSpotNewsDTO : hots) {
			String adId = hotSpotNewsDTO.getADId();
			if (adId != null && !"00000000-0000-0000-0000-000000000000".equalsIgnoreCase(adId)) {
				flag = true;
				break;  
			}
		}
		return flag;
	}

	@Override
	protected void onPause() {
		// Stops the hotspot auto-scroll while the screen is not in front; onResume starts it
		// again.
		cancelTimer();
		super.onPause();
	}

	/**
	 * Milliseconds between timer ticks. With startTime at 1000, ticks fire at about 1 s, 6 s, 11 s
	 * and so on.
	 */
	private int delay = 5000;

	private Timer timer;
	private int startTime = 1000;

	/**
	 * Synchronized on the activity, which is the same lock ScrollTask.run holds, so cancelling
	 * waits for a tick that is already running.
	 */
	private synchronized void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
	}

	/**
	 * A cancelled java.util.Timer cannot schedule again, so a new one is made each time. The old
	 * one is cancelled first, so only one timer ticks at a time.
	 */
	private synchronized void resumeTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		timer = new Timer();
		timer.schedule(new ScrollTask(), startTime, delay);
	}

	/**
	 * Retry path used by RefreshData. Results go to doTaskSuccess with the task's own position,
	 * and fresh hotspot lists pass through rearrangeHotsInfo first.
	 */
	private void getPartInfo(int position, View view) {
		excuteTask(new RefreshPartTask(this, position,
				partListDTO.getPartList(), view, null) {
			@Override
			protected void doTaskSuccess(List<PartDTO> preParts,
					List<PartDTO> parts, int position, boolean hasMessage,
					boolean hasChangePart) {
				super.doTaskSuccess(preParts, parts, position, hasMessage,
						hasChangePart);
				HomePaperActivity.this.doTaskSuccess(preParts, parts,
						this.position, hasMessage, hasChangePart);
			}

			@Override
			protected void rearrangeHotsNews(PartDTO part,
					List<HotSpotNewsDTO> newHots) {
				HomePaperActivity.this.rearrangeHotsInfo(part, newHots);
			}
		});
	}

	/**
	 * Loads a page when the pager asks for it. The network is used only when no cached copy has
	 * news.
	 */
	private void getLoadPartInfo(int position, View view) {
		RefreshPartTask task = new RefreshPartTask(this, position,
				partListDTO.getPartList(), view, null) {
			@Override
			protected boolean getNetData() {
				String partId = part.getPartId();
				boolean result = true;
				if (!LoadMoreNewsTask.partHasNews(part)) {
					PartDTO tempPart = PartListDBHelper.getInstance()
							.getPartDTO(partId);
					if (!LoadMoreNewsTask.partHasNews(tempPart)) {
						result = true;
					} else {
						int index = getPartIndex(partId, parts);
						parts.remove(index);
						parts.add(index, tempPart);
						result = false;
					}
				} else {
					result = false;
				}
				return result;
			}

			@Override
			protected void showLoading() {
				super.showLoading();
			}

			@Override
			protected void hideLoading() {
				super.hideLoading();
			}

			@Override
			protected void doTaskSuccess(List<PartDTO> preParts,
					List<PartDTO> parts, int position, boolean hasMessage,
					boolean hasChangePart) {
				super.doTaskSuccess(preParts, parts, position, hasMessage,
						hasChangePart);
				// hasMessage is passed as false, so loading the current page clears its part's
				// new-message flag in doTaskSuccess.
				HomePaperActivity.this.doTaskSuccess(preParts, parts,
						this.position, false, hasChangePart);
				// needRefresh is set when getData showed the cached list. Whichever page finished
				// loading, this starts one header refresh on page 0 and then clears the flag.
				View mView = mainViewPagerAdapter.getView(0);
				if (mView != null && needRefresh) {
					PullToRefreshView mPullToRefreshView = (PullToRefreshView) mView.findViewById(R.id.home_main_pull_refresh_view);
					mPullToRefreshView.headerRefreshing();
					needRefresh = false;
				}
			}
		};
		excuteTask(task);
	}

	/**
	 * Rebuilds the tab labels, marks again every tab still listed in hasNewMessage, and clamps
	 * currentIndex to the tab count. For example, with 4 parts and currentIndex 6, the index
	 * becomes 3.
	 */
	public void initMainAdapterOrListener(List<PartDTO> parts) {
		List<ReturnPartDTO> dtos = new ArrayList<ReturnPartDTO>();
		for (PartDTO mPart : parts) {
			ReturnPartDTO dto = new ReturnPartDTO();
			dto.setPartName(mPart.getPartName());
			dto.setPartId(mPart.getPartId());
			dtos.add(dto);
		}
		mPluginScrollView.setTestList(dtos);

		for (ReturnPartDTO returnPartDTO : dtos) {
			if (hasNewMessage.containsKey(returnPartDTO.getPartId()))
				mPluginScrollView.hasNew(returnPartDTO.getPartId());
		}
		// A negative index is reset to 0 only when there are parts. A non-negative index hides the
		// no-data view.
		if (currentIndex >= 0) {
			netnotdate.setVisibility(View.GONE);
		} else if (currentIndex < 0) {
			if (parts != null && parts.size() > 0) {
				currentIndex = 0;
			}

		}
		if (currentIndex >= dtos.size()) {
			currentIndex = dtos.size() - 1;
		}
		mPluginScrollView.buttonSelected(currentIndex);
	}

	private void newsListViewSetScrollListener(final ListView newsListView,
			final ImageView turnTop) {
		// 返回顶部button监听
		turnTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newsListView.setSelection(0);
			}
		});

		// ListView滚动监听
		newsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The first scroll past the header row after a header refresh sends COLUMNGONE;
				// the Configure flags make this fire once per refresh or switch.
				if (!Configure.isHeaderRefreshBoolean && firstVisibleItem > 0
						&& Configure.hotSpotVisible == true) {
					handler.sendEmptyMessage(COLUMNGONE);
					Configure.hotSpotVisible = false;
				}

				// The first scroll away from the top while isQieHuan is false clears the
				// header-refresh flag and re-arms hotSpotVisible. Setting isQieHuan makes this run
				// only once until that flag is cleared again.
				if (firstVisibleItem > 0) {
					if (!Configure.isQieHuan) {
						Configure.isHeaderRefreshBoolean = false;
						Configure.hotSpotVisible = true;
						Configure.isQieHuan = true;
					}
					turnTop.setVisibility(View.VISIBLE);
				} else {
					turnTop.setVisibility(View.GONE);
				}
			
				
			}
		});
	}

	public static final int COLUMNGONE = 10;

	/**
	 * Pull events from each page's refresh view come back to onHeaderRefresh and onFooterRefresh.
	 * doTaskSuccess calls this for every page it rebinds.
	 */
	private void initPullToRefreshTask(PullToRefreshView mPullToRefreshView) {
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
	}

	private String getDefaultPaperId() {
		defaultPaperId = NewsApplication.getDefaultNewsId();
		return defaultPaperId;
	}

	/**
	 * Goes to the network when nothing is cached or the last visit was too long ago (see
	 * moreThanADay). Otherwise it shows the cache and sets needRefresh so page 0 refreshes once.
	 */
	private void getData(String defaultPaperId) {
		partListDTO = PartListDBHelper.getInstance().getPartListDTO(
				defaultPaperId);
		long last_into_app = HomeSharedPrefreshUtil.getInstance()
				.getLastIntoAppTime();
		if (partListDTO == null || partListDTO.getPartList() == null
				|| partListDTO.getPartList().size() == 0
				|| moreThanADay(last_into_app, 1)) {
			getFirstPage();
		} else {
			needRefresh = true;
			initMainAdapter();
		}
	}

	/**
	 * Integer division drops partial days, and the test is strictly greater. With day = 1, an
	 * elapsed 47 h gives 1 and returns false, while 48 h gives 2 and returns true.
	 */
	private boolean moreThanADay(long last_into_app, int day) {
		long currentTime = System.currentTimeMillis();
		long elapsed = currentTime - last_into_app;
		long days = elapsed / 24 / 60 / 60 / 1000;
		if (days > day) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * The title is set only when a default paper id exists; otherwise the text from the layout
	 * stays.
	 */
	private void setTitle() {
		if (NewsApplication.existDefaultNewsId()) {
			defaultpapertitle.setText(NewsApplication
					.getDefaultNewspaperName());
		}
	}

	private void initViewById() {
		defaultpapertitle = (TextView) findViewById(R.id.defaultpapertitle);
		online_userscount = (TextView) findViewById(R.id.online_userscount);
		mPluginScrollView = (PluginScrollViewNew) findViewById(R.id.horizontalScrollView);
		netnotdate = (LinearLayout) findViewById(R.id.netnotdate);
		mainViewPager = (ChildViewPager) findViewById(R.id.mainViewPager);
		menuView = findViewById(R.id.home_show_menu_new);
		quanzi = (Button) findViewById(R.id.quanzi);
		// The circle button opens contacts for a logged-in user and the login screen otherwise.
		quanzi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(ILoginService.getIntance().isUserLogin()){
					Intent intent = new Intent();
					intent.setClass(HomePaperActivity.this,
							ContactActivity.class);
					startActivity(intent);
				}
				else{
					Intent intent = new Intent();
					intent.setClass(HomePaperActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}

		});
		// The callback is registered before the order is applied, so the manager has it whenever
		// it lays out the menu. Its custom flag decides whether the fifth slot is shown.
		TableManager.getTableManager().setUpdateTableLayout(
				new TableManager.IUpdateTableLayout() {

					@Override
					public void initMenuHasNotCustomTable(
							List<CusTomTable> order, View view) {
						initMenuViewNew(order, view, false);
					}

					@Override
					public void initMenuHasCustomTable(List<CusTomTable> order,
							View view) {
						initMenuViewNew(order, view, true);
					}
				});
		TableManager.getTableManager().setTableOrder(
				TableParser.getParser().getCusTomTableFromXML(), menuView);
	}

	private void initMenuViewNew(List<CusTomTable> order, View menuView,
			boolean hasCustomTable) {
		LinearLayout view1 = (LinearLayout) menuView
				.findViewById(R.id.home_option_menu_1);
		LinearLayout view2 = (LinearLayout) menuView
				.findViewById(R.id.home_option_menu_2);
		LinearLayout view3 = (LinearLayout) menuView
				.findViewById(R.id.home_option_menu_3);
		LinearLayout view4 = (LinearLayout) menuView
				.findViewById(R.id.home_option_menu_4);
		LinearLayout view5 = (LinearLayout) menuView
				.findViewById(R.id.home_option_menu_5);

		if (hasCustomTable) {
			view5.setVisibility(View.VISIBLE);
		} else {
			view5.setVisibility(View.GONE);
		}

		// Entry i fills slot i + 1. Entries past the fifth are ignored, and a shorter order leaves
		// the later slots empty.
		for (int i = 0; i < order.size(); i++) {
			final CusTomTable table = order.get(i);

			switch (i) {
			case 0:
				addView(view1, table);
				break;
			case 1:
				addView(view2, table);
				break;
			case 2:
				addView(view3, table);
				break;
			case 3:
				addView(view4, table);
				break;
			case 4:
				addView(view5, table);
				break;

			}
		}
	}

	/**
	 * The icon type picks the layout and the action. The fields home, revelations, gold, more and
	 * custom keep the button last inflated for their type, and any other type adds nothing.
	 */
	private void addView(LinearLayout view, final CusTomTable table) {

		switch (table.getCusTomIconType()) {
		case 0:
			View view0 = View.inflate(this, R.layout.home_option_menu_new_home,
					null);
			view.addView(view0);
			home = (HomeButtonView) view0.findViewById(R.id.home_iv);
			home.setText(table.getName());
			home.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// homeClick blocks repeated taps until doTaskSuccess clears it once a refresh
					// has finished.
					if (!homeClick) {
						if (partListDTO != null&& partListDTO.getPartList() != null&& partListDTO.getPartList().size() > 0) {
							int viewPagerCount = mainViewPagerAdapter.getCount();
							if (viewPagerCount > 0) {
								// The hasNew(0) answer is taken before switching. When it is true,
								// doTaskOnPageSelected already starts the header refresh after the
								// page change, so it is not started a second time below.
								boolean sRefresh = mPluginScrollView.hasNew(0);
								homeClick = true;
								if (currentIndex == 0) {
									View mView = mainViewPagerAdapter.getView(0);
									if (mView != null) {
										PullToRefreshView mPullToRefreshView = (PullToRefreshView) mView.findViewById(R.id.home_main_pull_refresh_view);
										mPullToRefreshView.headerRefreshing();
									} else {
										excuteTask(new RefreshNewTask(
												HomePaperActivity.this,
												0, partListDTO
														.getPartList(),
												mView, null));
									}
								} else {
									mainViewPager.setCurrentItem(0);
									mPluginScrollView.scrollToFirst();
									if (!sRefresh) {
										View mView = mainViewPagerAdapter.getView(0);
										if (mView != null) {
											PullToRefreshView mPullToRefreshView = (PullToRefreshView) mView.findViewById(R.id.home_main_pull_refresh_view);
											mPullToRefreshView.headerRefreshing();
										} else {
											excuteTask(new RefreshNewTask(
													HomePaperActivity.this,
													0, partListDTO
															.getPartList(),
													mView, null));
										}
									}
								}
							}
						} else {
							getFirstPage();
						}
					}
				}
			});
			break;
		case 1:
			View view1 = View.inflate(this,
					R.layout.home_option_menu_new_revelations, null);
			view.addView(view1);
			revelations = (HomeButtonView) view1
					.findViewById(R.id.revelations_iv);
			String baoliao = getString(R.string.report_name);
			// A blank report_name falls back to report_name_default.
			if (baoliao == null || TextUtils.isEmpty(baoliao.trim())) {
				baoliao = getString(R.string.report_name_default);
			}
			revelations.setText(baoliao);
			revelations.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startRevelation();
				}
			});
			break;
		case 2:
			View view2 = View.inflate(this, R.layout.home_option_menu_new_gold,
					null);
			view.addView(view2);
			gold = (HomeButtonView) view2.findViewById(R.id.gold_iv);
			gold.setText(table.getName());
			gold.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startGold();
				}
			});
			break;
		case 3:
			View view3 = View.inflate(this, R.layout.home_option_menu_new_more,
					null);
			view.addView(view3);
			more = (HomeButtonView) view3.findViewById(R.id.more_iv);
			more.setText(table.getName());
			more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startSetting();
				}
			});
			break;
		case 4:
			View view4;
			// bgOrder 1, 2 and 3 pick their own layouts; any other value uses the first one.
			int type = table.getBgOrder();

			if (type == 1) {
				view4 = View.inflate(this,
						R.layout.home_option_menu_new_custom, null);
			} else if (type == 2) {
				view4 = View.inflate(this,
						R.layout.home_option_menu_new_custom_2, null);
			} else if (type == 3) {
				view4 = View.inflate(this,
						R.layout.home_option_menu_new_custom_3, null);
			} else {
				view4 = View.inflate(this,
						R.layout.home_option_menu_new_custom, null);
			}
			view.addView(view4);
			custom = (HomeButtonView) view4.findViewById(R.id.custom_iv);
			custom.setText(table.getName());
			custom.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startCustomUrl(table);
				}
			});
			break;
		}
	}

	private void getFirstPage() {
		excuteTask(new GetFirstPage());
	}

	@Override
	protected void onResume() {
		super.onResume();
		startTimer();
		setRelelation();
		excuteTask(new QueryOnlineNumberTask());
		
	}
	
	/**
	 * The dot mirrors the stored flag. The callback is registered again on each resume and turns
	 * the dot on through runOnUiThread, so it may be called from any thread.
	 */
	private void setRelelation() {
		boolean hasRelelation = UserSettingHelper.hasNewDiscloseMessage(this);
		if(revelations!=null){
			if(hasRelelation){
				revelations.setVisiblePoint(View.VISIBLE);
			} else {
				revelations.setVisiblePoint(View.INVISIBLE);
			}
		}
		NewsApplication.getInstance().setDisclosedCallback(
				new IDisclosedArrive() {
					@Override
					public void hasNewDisclosed(String content) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (revelations != null) {
									revelations.setVisiblePoint(View.VISIBLE);
								}
							}
						});
					}
				});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_GO_TO_NEWS_CONTENT
				&& resultCode == RESULT_OK
				&& mainViewPager != null
				&& mainViewPager.getAdapter() != null) {

			View currentView = ((ViewPagerAdapter) mainViewPager.getAdapter())
					.getView(currentIndex);
			if (currentView != null) {
				ListView listview = (ListView) currentView
						.findViewById(R.id.home_main_pager_newslistview);

				if (data != null && data.getExtras() != null) {
					String newsId = data.getStringExtra("newsID");
					int newsPosition = data.getExtras().getInt("newsPosition");
					if (newsId == null)
						return;

					List<ReturnNewsDTO> dtos = ((HomeDataAdapter) (listview
							.getAdapter())).getList();

					if (dtos != null) {
						ReturnNewsDTO dto = dtos.get(newsPosition);
						if (dto.getNewsId().equalsIgnoreCase(newsId)) {
							dtos.remove(newsPosition);
						}
					}
				}

				int count = 0;
				if (listview.getAdapter() != null
						&& (count = listview.getAdapter().getCount()) >= 0) {
					if (count == 0) {
						refreshListNullNews(currentView, listview);
					} else if (count == 1
							&& listview.getAdapter().getItem(0) instanceof List) {

						refreshListNullNews(currentView, listview);
					}
					((BaseAdapter) (listview.getAdapter()))
							.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Hides the list and its refresh view and shows the no-data panel. Tapping the panel retries
	 * the page at currentIndex through RefreshData.
	 */
	protected void refreshListNullNews(View currentView, ListView listview) {
		RelativeLayout rl_partnodata = (RelativeLayout) currentView
				.findViewById(R.id.rl_partnodata);
		LinearLayout ll_partnodata = (LinearLayout) currentView
				.findViewById(R.id.ll_partnodata);
		rl_partnodata.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
		PullToRefreshView mPullToRefreshView = (PullToRefreshView) currentView
				.findViewById(R.id.home_main_pull_refresh_view);
		if (mPullToRefreshView != null)
			mPullToRefreshView.setVisibility(View.GONE);
		ll_partnodata.setOnClickListener(new RefreshData(currentIndex,
				currentView));
	}

	/**
	 * The child lookup only feeds the log line. The timer is restarted in every case.
	 */
	private void startTimer() {
		View currentView = mainViewPager.getChildAt(currentIndex);
		boolean flag = false;
		if (currentView != null) {
			flag = true;
		}
		Log.i("startTimer", "currentIndex==" + currentIndex + "flag ====" + flag);
		resumeTimer();
	}

	@Override
	protected void setFullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置全屏
	}

	@Override
	protected void quitFullScreen() {
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	@Override
	public void loadPart(final int position, final View view) {
		try {
			PullToRefreshView mPullToRefreshView = (PullToRefreshView) view
					.findViewById(R.id.home_main_pull_refresh_view);
			if (mPullToRefreshView != null) {
				mPullToRefreshView.onFooterRefreshComplete();
				mPullToRefreshView.onHeaderRefreshComplete();
			}
			loadPartInfo(position, view);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void loadPartInfo(int position, View view) {
		getLoadPartInfo(position, view);
	}

	@Override
	public void doTaskOnPageSelected(int position) {
		mPluginScrollView.buttonSelected(position);
		currentIndex = position;
		mainViewPager.setCurrentItem(position);
		View view = ((ViewPagerAdapter) mainViewPager.getAdapter())
				.getView(currentIndex);
		if (mPluginScrollView.hasNew(currentIndex)) {
			PullToRefreshView mPullToRefreshView = (PullToRefreshView) view
					.findViewById(R.id.home_main_pull_refresh_view);
			mPullToRefreshView.headerRefreshing();
		}

		notifyTurnNewsAdapter(null);
	}

	/**
	 * Index of the selected page. The timer, the handler, the refresh tasks and the ad merge all
	 * read it, and doTaskSuccess remaps it when parts change.
	 */
	private int currentIndex = 0;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (menuView.getVisibility() == View.VISIBLE) {
				menuView.setVisibility(View.GONE);
			} else {
				menuView.setVisibility(View.VISIBLE);
			}
			return !super.onKeyUp(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * On the second press with uploads pending, a dialog asks first. Confirming finishes the
	 * activity and cancels all uploads. Cancelling resets isExit, so a new double press is needed.
	 */
	private void exit() {
		if (!isExit) {
			isExit = true;
			showToast(getString(R.string.press_again_shut_down));
			handler.sendEmptyMessageDelayed(EXITAPPLICATION, 2000);
		} else {
			if (UpLoadService.getInstance().getTaskSize() > 0) {
				final NewsDialog uploadDialog = new NewsDialog(
						HomePaperActivity.this,
						getString(R.string.close_should_interupt_), true);
				uploadDialog.setLeftMsg(getString(R.string.sure));
				uploadDialog.setRightMsg(getString(R.string.cancel));
				uploadDialog
						.setLeftButtonOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								uploadDialog.dismiss();
								finish();
								UpLoadService.getInstance().cancelAll();
							}
						});
				uploadDialog
						.setRightButtonOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								uploadDialog.dismiss();
								isExit = false;
							}
						});
				uploadDialog.show();
			} else {
				this.finish();
			}
		}
	}

	/**
	 * Set by onHeaderRefresh but not read in the code shown.
	 */
	private boolean partDownRefresh = false;
	/**
	 * Set by onFooterRefresh. It makes doTaskSuccess notify the existing adapter instead of
	 * setting it again, and LoadMoreTask.fail clears it.
	 */
	private boolean partUpRefresh = false;

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		partDownRefresh = true;
		View mView = mainViewPagerAdapter.getView(currentIndex);
		try {
			String partid = partListDTO.getPartList().get(currentIndex)
					.getPartId();
			String refreshDate = DateUtils
					.setCommentReplyTime(HomeSharedPrefreshUtil.getInstance()
							.getColumnRefreshTime(partid));
			HomeSharedPrefreshUtil.getInstance().setColumnRefreshTime(
					new Date(), partid);
			view.setLastUpdated(refreshDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		excuteTask(new RefreshNewTask(this, currentIndex,
				partListDTO.getPartList(), mView, view));
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		partUpRefresh = true;
		View mView = mainViewPagerAdapter.getView(currentIndex);
		excuteTask(new LoadMoreTask(this, currentIndex,
				partListDTO.getPartList(), mView, view));
	}

	/**
	 * Common end point of every part task. It clears the new flag, remaps indexes when parts
	 * changed, rebinds the page at position, and handles ads and the timer.
	 */
	private void doTaskSuccess(List<PartDTO> preParts, List<PartDTO> parts,
			int position, boolean hasMessage, boolean hasChangePart) {
		int prePosition = position;
		String prePartId = "00000000-0000-0000-0000-000000000000";
		// prePartId keeps its default when position lies outside preParts.
		if (preParts != null && position < preParts.size()) {
			prePartId = preParts.get(position).getPartId();
			// The flag is cleared only when the task found no new message and the loaded page is
			// the current one.
			if (hasNewMessage.containsKey(prePartId) && !hasMessage
					&& prePosition == currentIndex) {
				hasNewMessage.remove(prePartId);
			}
		}
		// Follows the current part by id. Example: preParts [A, B, C] with currentIndex 1 (B) and
		// new parts [A, C, B] gives currentIndex 2; if B is gone, it becomes 0. prePosition is
		// remapped the same way, with -1 becoming 0.
		if (hasChangePart) {
			String currentPartId = preParts.get(currentIndex).getPartId();
			int currentPosition = LoadMoreNewsTask.getPartIndex(currentPartId,
					parts);
			if (currentPosition < 0) {
				currentPosition = 0;
			}
			mainViewPagerAdapter.setParts(parts);
			currentIndex = currentPosition;
			prePosition = LoadMoreNewsTask.getPartIndex(prePartId, parts);
			if (prePosition == -1 && parts.size() > 0) {
				prePosition = 0;
			}
			mainViewPagerAdapter.resetData(mainViewPager, currentPosition);
			mainViewPagerAdapter.notifyDataSetChanged();
			mainViewPager.setCurrentItem(currentIndex);
		}
		if (parts == null || parts.size() == 0) {
			netnotdate.setVisibility(View.VISIBLE);
			mPluginScrollView.setVisibility(View.GONE);
			netnotdate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getFirstPage();
				}
			});
		} else {
			mPluginScrollView.setVisibility(View.VISIBLE);
			initMainAdapterOrListener(parts);
			// From here, the page that was loaded is the one rebound, and it is not always the
			// current page.
			final PartDTO part = parts.get(prePosition);
			View view = mainViewPagerAdapter.getView(prePosition);
			if (view != null) {
				newsListView = (ListView) view
						.findViewById(R.id.home_main_pager_newslistview);

				PullToRefreshView mPullToRefreshView = (PullToRefreshView) view
						.findViewById(R.id.home_main_pull_refresh_view);
				ImageView turnTop = (ImageView) view
						.findViewById(R.id.huitop);
				mPullToRefreshView.setTag(newsListView);
				initPullToRefreshTask(mPullToRefreshView);
				homeDataAdapter = (HomeDataAdapter) newsListView.getAdapter();
				if (homeDataAdapter == null) {
					homeDataAdapter = new HomeDataAdapter(HomePaperActivity.this,handler);
				}
				homeDataAdapter.setDataList(part);
				// Load-more only notifies, which keeps the scroll position. Other results set the
				// adapter again, and the flag is switched back off.
				if (partUpRefresh) {
					homeDataAdapter.notifyDataSetChanged();
					partUpRefresh = !partUpRefresh;
				} else {
					
					newsListView.setAdapter(homeDataAdapter);
					homeDataAdapter.notifyDataSetChanged();
				}

				RelativeLayout rl_partnodata = (RelativeLayout) view
						.findViewById(R.id.rl_partnodata);
				LinearLayout ll_partnodata = (LinearLayout) view
						.findViewById(R.id.ll_partnodata);
				// && binds tighter than ||, so the no-data view appears when part is null, or when
				// both default news and hotspots are null or empty.
				if (part == null
						|| (part.getDefaultNews() == null || part
								.getDefaultNews().size() == 0)
						&& (part.getHotSpot() == null || part.getHotSpot()
								.size() == 0)) {
					rl_partnodata.setVisibility(View.VISIBLE);
					newsListView.setVisibility(View.GONE);
					ll_partnodata.setOnClickListener(new RefreshData(
							prePosition, view));
					mPullToRefreshView.setVisibility(View.GONE);
					return;
				} else {
					mPullToRefreshView.setVisibility(View.VISIBLE);
					rl_partnodata.setVisibility(View.GONE);
					newsListView.setVisibility(View.VISIBLE);
				}
				newsListViewSetScrollListener(newsListView, turnTop);
				newsListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View itemView, int clickPosition, long id) {
								if (onItemClick) {
									onItemClick = false;
									try {
										// When hotspots exist, row 0 holds them, so a tap on row 3
										// opens default news 2.
										int pos = 0;
										if (part.getHotSpot() == null || part
												.getHotSpot().size() == 0) {
											pos = clickPosition;
										} else {
											pos = clickPosition - 1;
										}

										ReturnNewsDTO dto = part
												.getDefaultNews().get(pos);
										HomeDataAdapter.setRead(HomePaperActivity.this, part.getPartId(), dto.getNewsId());
										NewsContentActivity
												.startNewsContentActivity(
														HomePaperActivity.this,
														(ArrayList<ReturnNewsDTO>) part
																.getDefaultNews(),
														pos, part
																.getPartName(),
														"from_home_list",
														REQUEST_CODE_GO_TO_NEWS_CONTENT);
										homeDataAdapter
												.notifyDataSetChanged();
									} catch (Exception e) {
										e.printStackTrace();
									}
									onItemClick = true;
								}
							}
						});
			}

			// The first success queries ads for all parts. Later successes merge ads only when the
			// loaded page is the current one.
			if (firstLoadAD) {
				firstLoadAD = !firstLoadAD;
				queryADsTask(parts);
			} else {
				if (currentIndex == prePosition) {
					notifyTurnNewsAdapter(part);
				}
			}
			if (homeClick) {
				homeClick = false;
			}
			// Each success restarts the timer, so the hotspot pager always scrolls on the page
			// just rebuilt.
			startTimer();
		}
		
		
		
	}

	private final int listViewCount = 0;
	public static final int REQUEST_CODE_GO_TO_NEWS_CONTENT = 5000;

	/**
	 * Requests two ads per part; 3 parts give a count of 6. On success, the ads are merged into
	 * the current part, and failure is ignored.
	 */
	protected void queryADsTask(List<PartDTO> parts) {
		int count = 0;
		for (PartDTO currtenPart : parts) {
			count += 2;
		}
		LoadADsTask loadAdsTask = new LoadADsTask(count);
		loadAdsTask.setTurnADsLoad(new ITurnADsLoad() {

			@Override
			public void LoadADsSuccess() {
				notifyTurnNewsAdapter(null);
			}

			@Override
			public void LoadADsFailed() {
			}
		});

		excuteTask(loadAdsTask);
	}

	/**
	 * Set by getData when it shows the cached list; cleared after page 0's header refresh has
	 * started once.
	 */
	private boolean needRefresh = false;// 进入程序是否刷新
	/**
	 * Part ids with unseen news. INewsArrive fills it, doTaskSuccess clears entries, and
	 * initMainAdapterOrListener reads it to mark tabs.
	 */
	private HashMap<String, Boolean> hasNewMessage = new HashMap<String, Boolean>();
	/**
	 * True until the first doTaskSuccess, which is the only one to call queryADsTask.
	 */
	private boolean firstLoadAD = true;
	/**
	 * Set by the home button and cleared by doTaskSuccess.
	 */
	private boolean homeClick = false;

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper.
	 * ScrollTask and the query task post here instead of touching views themselves.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Shows the online count label only once a count has arrived.
			if (msg.what == USERS_COUNT) {
				Bundle data = msg.getData();
				int usercount = data.getInt("usercount");
				online_userscount.setVisibility(View.VISIBLE);
				online_userscount.setText(getString(R.string.online_num)
						+ usercount);
			} else if (msg.what == SWITCHIAMGE) {
				if (mainViewPager != null && mainViewPager.getAdapter() != null) {
					View currentView = ((ViewPagerAdapter) mainViewPager
							.getAdapter()).getView(currentIndex);
					if (currentView != null) {
						ListView listview = (ListView) currentView
								.findViewById(R.id.home_main_pager_newslistview);
						if (listview.getAdapter() != null && listview.getAdapter().getCount() > 0
								&& listview.getFirstVisiblePosition() == 0
								&& ((HomeDataAdapter) listview.getAdapter()).getPager() != null) {
							TurnViewPager pagerView = ((HomeDataAdapter) listview.getAdapter()).getPager();
							if(pagerView==null||pagerView.getAdapter()==null){
								return;
							}
							try {
								int currentItem = msg.arg1;
								pagerView.setCurrentItem(currentItem% pagerView.getAdapter().getCount());

								PartDTO part = partListDTO.getPartList().get(currentIndex);
								List<HotSpotNewsDTO> hots = part.getHotSpot();
								int index = currentItem% pagerView.getAdapter().getCount();
								if(hots!=null&&hots.size()>0&&index<hots.size()){
									HotSpotNewsDTO hot = part.getHotSpot().get(currentItem% pagerView.getAdapter().getCount());
									
									String newsId = hot.getNewsId();
									// For a hotspot whose news id equals the constant, a view is
									// reported with mode 1 until advertiseMap records success for
									// that ad and the current user.
									if (newsId != null && newsId.equalsIgnoreCase("00000000-0000-0000-0000-000000000000")) {
										userId = ContextDTO.getUserId();
										Boolean reported = advertiseMap.get(hot.getADId() + "_" + userId);
										if (reported == null || !reported.booleanValue()) {
											AdvertiseResponseDTO advertiseBean = hot.getAdvertiseDTO();
										    AdvertiseOperateManager.getInstance().browseAdvertise(HomePaperActivity.this, advertiseBean, 1);
										}
									}
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			} else if (msg.what == EXITAPPLICATION) {
				isExit = false;
			}
		}
	};

	@Override
	protected void onDestroy() {
		((NewsApplication) (this.getApplication())).cancelHome();
		HomeSharedPrefreshUtil.getInstance().resetTurnAD();
		ADsArrangementManager.getInstance().setAdOrderIndex(0);
		super.onDestroy();
	}

	/**
	 * Keeps the old hotspot at index 1 and the last one whenever their news id equals the
	 * constant, and puts them into the new list. For example, old [n1, A, n2, B] with new [x, y,
	 * z] gives [x, A, y, z, B]; a new list [x] gives [x, A, B]. An empty new list only marks the
	 * part as having no turn ads.
	 */
	protected void rearrangeHotsInfo(PartDTO part,
			List<HotSpotNewsDTO> newHots) {

		List<HotSpotNewsDTO> oldHots = part.getHotSpot();
		if (newHots == null || newHots.size() == 0) {
			HomeSharedPrefreshUtil.getInstance().setPartHasTurnADs(part.getPartId(), false);
		} else {
			int size = newHots.size();
			if (oldHots != null && oldHots.size() != 0) {
				HotSpotNewsDTO hot1 = null, hot2 = null;
				List<HotSpotNewsDTO> ads = new ArrayList<HotSpotNewsDTO>();
				if (oldHots.size() == 2) {
					hot1 = oldHots.get(1);
				} else if (oldHots.size() > 2) {
					hot1 = oldHots.get(1);
					hot2 = oldHots.get(oldHots.size() - 1);
				}
				if (hot1 != null
						&& "00000000-0000-0000-0000-000000000000"
								.equalsIgnoreCase(hot1.getNewsId())) {
					ads.add(hot1);
				}
				if (hot2 != null
						&& "00000000-0000-0000-0000-000000000000"
								.equalsIgnoreCase(hot2.getNewsId())) {
					ads.add(hot2);
				}
				if (size == 1 && ads.size() > 0) {
					newHots.addAll(ads);
				} else if (size > 1) {
					if (ads.size() == 1) {
						newHots.add(1, ads.get(0));
					} else if (ads.size() == 2) {
						newHots.add(1, ads.get(0));
						newHots.add(ads.get(1));
					}
				}
			}
		}
	}

	/**
	 * Retry click for a no-data page. It reloads the page and view captured when the listener was
	 * made.
	 */
	private class RefreshData implements View.OnClickListener {
		private int position;
		private View view;

		public RefreshData(int position, View view) {
			this.position = position;
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			getPartInfo(position, view);
		}
	}

	/**
	 * Load-more task with no loading UI. Results and hotspot lists are routed to the activity. On
	 * failure it clears partUpRefresh and shows a network or data error toast.
	 */
	private class LoadMoreTask extends LoadMoreNewsTask {
		public LoadMoreTask(Context context, int position,
				List<PartDTO> parts, View view,
				PullToRefreshView pullToRefreshView) {
			super(context, position, parts, view, pullToRefreshView);
		}

		@Override
		protected void rearrangeHotsNews(PartDTO part,
				List<HotSpotNewsDTO> newHots) {
			HomePaperActivity.this.rearrangeHotsInfo(part, newHots);
		}

		@Override
		protected void doTaskSuccess(List<PartDTO> preParts,
				List<PartDTO> parts, int position, boolean hasMessage,
				boolean hasChangePart) {
			super.doTaskSuccess(preParts, parts, position, hasMessage,
					hasChangePart);
			HomePaperActivity.this.doTaskSuccess(preParts, parts, position,hasMessage, hasChangePart);
		}

		@Override
		protected void showLoading() {
		}

		@Override
		protected void hideLoading() {
		}

		@Override
		public void fail(String errorMessage) {
			super.fail(errorMessage);
			partUpRefresh = false;
			String failMsg = "";
			if ("no_net".equalsIgnoreCase(errorMessage)) {
				failMsg = "“网络连接失败，请检查网络";
			} else {
				failMsg = "获取数据失败";
			}
			Toast.makeText(HomePaperActivity.this, failMsg, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Header-refresh task with no loading UI. It routes results to the activity and reports
	 * failures with the same toasts as LoadMoreTask.
	 */
	private class RefreshNewTask extends RefreshPartTask {

		public RefreshNewTask(Context context, int position,
				List<PartDTO> parts, View view,
				PullToRefreshView pullToRefreshView) {
			super(context, position, parts, view, pullToRefreshView);
		}

		@Override
		protected void rearrangeHotsNews(PartDTO part,
				List<HotSpotNewsDTO> newHots) {
			HomePaperActivity.this.rearrangeHotsInfo(part, newHots);
		}

		@Override
		protected void doTaskSuccess(List<PartDTO> preParts,
				List<PartDTO> parts, int position, boolean hasMessage,
				boolean hasChangePart) {
			super.doTaskSuccess(preParts, parts, position, hasMessage,
					hasChangePart);
			HomePaperActivity.this.doTaskSuccess(preParts, parts, position,
					hasMessage, hasChangePart);
		}

		@Override
		protected void showLoading() {
		}

		@Override
		protected void hideLoading() {
		}

		@Override
		public void fail(String errorMessage) {
			super.fail(errorMessage);
			String failMsg = "";
			if ("no_net".equalsIgnoreCase(errorMessage)) {
				failMsg = "“网络连接失败，请检查网络";
			} else {
				failMsg = "获取数据失败";
			}
			Toast.makeText(HomePaperActivity.this, failMsg, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Fetches the part list from the network under a progress dialog and stores it before the
	 * pager is built.
	 */
	private class GetFirstPage extends BaseTask {
		private PartListDTO mPartListDTO;
		ProgressDialog progressDialog = null;

		@Override
		public void prepareTask(Void... params) {
			super.prepareTask(params);
			progressDialog = new ProgressDialog(HomePaperActivity.this, true);
			progressDialog.setMessage(getResources().getString(R.string.loading));
			progressDialog.show();
		}

		@Override
		public void doTask() throws JHException {
			try {
				mPartListDTO = HttpRequestUtil.getPartListDTO(defaultPaperId);
				if (mPartListDTO != null) {
					// The whole list is stored, but hotspots and default news are stored only for
					// the first part. Its hotspots are replaced by an empty list when hasTurnNews
					// rejects them.
					PartListDBHelper.getInstance()
							.insertPartList(mPartListDTO);
					if (mPartListDTO.getPartList() != null&& mPartListDTO.getPartList().size() > 0) {
						PartDTO part = mPartListDTO.getPartList().get(0);
						if (LoadMoreNewsTask.hasTurnNews(part.getHotSpot())) {
							PartListDBHelper.getInstance().insertHotNewsIntoPart(part.getHotSpot(), part.getPartId());
						} else {
							part.setHotSpot(new ArrayList<HotSpotNewsDTO>());
						}
						PartListDBHelper.getInstance().insertNewsIntoPart(part.getDefaultNews(), part.getPartId());
					}
				}
			} catch (Exception e) {
				// Any failure is rethrown as JHException, which leads to the fail path.
				throw new JHException();
			}
		}

		/**
		 * Inside this task, finish() resolves to this method and only dismisses the dialog; it
		 * does not close the activity.
		 */
		protected void finish() {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void fail(String errorMessage) {
			finish();
			initMainAdapter();
			super.fail(errorMessage);
		}

		@Override
		public void success() {
			finish();
			HomeSharedPrefreshUtil.getInstance().setLastModifyTime(
					System.currentTimeMillis());
			HomeSharedPrefreshUtil.getInstance().setLastIntoAppTime(
					System.currentTimeMillis());
			if (mPartListDTO == null) {
				mPartListDTO = new PartListDTO();
			}
			partListDTO = mPartListDTO;
			initMainAdapter();
			super.success();
		}
	}

	/**
	 * Runs on the timer thread under the activity lock. The adapter reports the pager's position
	 * through refreshCurrent, so manual swipes move the counter, and each tick posts the next
	 * index.
	 */
	private class ScrollTask extends TimerTask {
		int currentItem = 0;

		public int getCurrentItem() {
			return currentItem;
		}

		public void setCurrentItem(int currentItem) {
			this.currentItem = currentItem;
		}

		@Override
		public void run() {
			synchronized (HomePaperActivity.this) {
				if (mainViewPager != null&& mainViewPager.getAdapter() != null) {
					View currentView = ((ViewPagerAdapter) mainViewPager.getAdapter()).getView(currentIndex);
					if (currentView != null) {
						ListView listview = (ListView) currentView.findViewById(R.id.home_main_pager_newslistview);
						if (listview.getAdapter() != null && listview.getAdapter().getCount() > 0
								&& listview.getFirstVisiblePosition() == 0
								&& ((HomeDataAdapter) listview.getAdapter()).getPager() != null) {
							HomeDataAdapter adapter = (HomeDataAdapter) listview.getAdapter();
							adapter.setRefreshCurrent(new HomeDataAdapter.IRefreshCurrentIndex() {
								@Override
								public void refreshCurrent(int position) {
									ScrollTask.this.setCurrentItem(position);
								}
							});
						}
					}
				}
				
				currentItem = getCurrentItem();
				// If the adapter last reported position 2, this tick sends arg1 = 3.
				currentItem++;
				Message message = handler.obtainMessage();
				message.what = SWITCHIAMGE;
				message.arg1 = currentItem;

				handler.sendMessage(message);
			}
		}
	}

	/**
	 * Fetches the number of online users for this app and passes it to the handler.
	 */
	class QueryOnlineNumberTask extends BaseTask {

		String result = "";
		@Override
		public void doTask() throws JHException {
			try {
				JHHttpClient client = ContextDTO.getWebClient();
				client.setConnectTimeout(30 * 1000);
				client.setReadTimeout(90 * 1000);
				// The request body is a JSON object with the app id. Timeouts are 30 s to connect
				// and 90 s to read.
				result = client.request(HttpUtil.QUERY_ONLINE_NUMBER, "{\"appId\":\""+AppSystem.getInstance().getAppId()+"\"}");
				
			} catch (ContextDTO.UnInitiateException e) {
				// If ContextDTO is not ready, fail is called and result stays empty, so success
				// skips parsing.
				fail(e.toString());
				e.printStackTrace();
			}
		}

		@Override
		public void success() {
			// Only a Code of 200 is accepted, with the count read from Data. Bad JSON is only
			// printed.
			if(!TextUtils.isEmpty(result)){
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					if(obj.getInt("Code") == 200){
						int usersCount = obj.getInt("Data");
						Message msg = handler.obtainMessage();
						msg.what = USERS_COUNT;
						Bundle data = new Bundle();
						data.putInt("usercount", usersCount);
						msg.setData(data);
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.success();
		}
	}

}
