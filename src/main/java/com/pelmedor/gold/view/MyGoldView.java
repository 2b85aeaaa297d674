/*
 * Builds a gold-account screen: a ranked list of users' incomes under a header showing the
 * signed-in user's name, photo, balance, rank, frozen amount and site-wide totals. Work is split
 * into BaseTask subclasses that the hosting GoldMainActivity runs; each fetches data in doTask and
 * writes to the views in success or fail. excuteWebTask starts the sequence: user summary, cached
 * ranking, then photo, and the cached-ranking task chains the first network page. Later pages load
 * 30 at a time on footer pull, tracked by the shared index counter and appended to the shared maps
 * list behind the SimpleAdapter.
 */
package com.pelmedor.gold.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.login.ILoginService;
import com.jh.exception.JHException;
import com.pelmedor.gold.CashActivity;
import com.pelmedor.gold.EarnGoldMethodsActivity;
import com.pelmedor.gold.GoldMainActivity;
import com.pelmedor.gold.R;
import com.pelmedor.gold.RechargeActivityNew;
import com.pelmedor.gold.controller.INotifyGoldMainCallBack;
import com.pelmedor.gold.db.RankDao;
import com.pelmedor.gold.dto.AccountSummaryDTO;
import com.pelmedor.gold.dto.DynamicDTO;
import com.pelmedor.gold.dto.GoldItem;
import com.pelmedor.gold.dto.GoldNumberResDTO;
import com.pelmedor.gold.dto.GoldSummaryDTO;
import com.pelmedor.gold.dto.UserIncomeDTO;
import com.pelmedor.gold.service.GoldService;
import com.pelmedor.gold.service.IGoldRequestServer;
import com.pelmedor.gold.task.RefreshMainGoldNumberTask;
import com.pelmedor.gold.util.EditUtil;
import com.pelmedor.gold.util.NetUtils;
import com.pelmedor.gold.util.ViewUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyGoldView extends LinearLayout implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener {
	private View view;
	private TextView tv_owner_pos;
	private TextView tv_owner_name;
	private TextView tv_owner_golds;
	private ImageView iv_owner_state;

	private ImageView iv_userphoto;
	private TextView tv_username;
	private TextView tv_balance;
	private TextView tv_rank;
	private TextView tv_todayincome;

	private Button bt_recharge;
	private Button bt_cash;
	private TextView tv_marquee;
	private TextView tv_obtain_gold;
	private TextView tv_globaincome;//"，共赚得金币数 ";
	private TextView tv_usernum;//"累计用户数"
	private TextView tv_cash_freeze;//提现冻结

	private ListView lv_acount;
	private PullToRefreshView mPullToRefreshView;

	/**
	 * Row data behind simpleAdapter; each map holds the keys grade, name, acount and state, and
	 * the list is changed in place before notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> maps;
	private SimpleAdapter simpleAdapter;
	/**
	 * Count of ranking pages already loaded; page n starts at offset n*30, and only page 0 clears
	 * the rows and rewrites the cache.
	 */
	private int index = 0;
	private Context context;

	private IGoldRequestServer goldService;

	/**
	 * Trend icons indexed by trend+1, so a trend of -1, 0 or 1 picks down, level or up; any other
	 * value falls outside the three entries and throws.
	 */
	private int[] images = new int[]{R.drawable.acount_down,R.drawable.acount_h,R.drawable.acount_up};
	private RankDao rankDao;
	private RelativeLayout rl_reload;

	public MyGoldView(Context context, AttributeSet attr) {
		super(context);
		initView(context);
	}

	public MyGoldView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * The info layout becomes the list header, so findViewId must run on it before the listeners
	 * are set and initData runs, since both use its views.
	 */
	private void initView(Context context) {
		this.context = context;
		rankDao = new RankDao(context);
		view = View.inflate(context, R.layout.my_gold_view, null);
		this.addView(view);
		mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_viewa);
		// Only footer loading is used; pull-down refresh is turned off.
		mPullToRefreshView.setNoRefresh(true);
		lv_acount = (ListView) view.findViewById(R.id.lv_acount);
		// Reload panel shown when loading user info fails; clicking it retries.
		rl_reload = (RelativeLayout) this.findViewById(R.id.rl_reload);
		View infoView = View.inflate(context, R.layout.user_info_view, null);
		lv_acount.addHeaderView(infoView);
		findViewId(infoView);

		bt_recharge.setOnClickListener(this);
		bt_cash.setOnClickListener(this);
		tv_obtain_gold.setOnClickListener(this);
		rl_reload.setOnClickListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		initData();
	}

	private void findViewId(View view) {
		tv_owner_pos = (TextView) view.findViewById(R.id.tv_owner_pos);
		tv_owner_name = (TextView) view.findViewById(R.id.tv_owner_name);
		tv_owner_golds = (TextView) view.findViewById(R.id.tv_owner_golds);
		iv_owner_state = (ImageView) view.findViewById(R.id.iv_owner_state);

		iv_userphoto = (ImageView) view.findViewById(R.id.iv_user_header);
		tv_username = (TextView) view.findViewById(R.id.tv_user_name);
		tv_balance = (TextView) view.findViewById(R.id.tv_user_golds);
		tv_rank = (TextView) view.findViewById(R.id.tv_user_grade);
		tv_todayincome = (TextView) view.findViewById(R.id.tv_todayincome);

		bt_recharge = (Button) view.findViewById(R.id.bt_chongzhi);
		bt_cash = (Button) view.findViewById(R.id.bt_tixian);
		tv_marquee = (TextView) view.findViewById(R.id.tv_marquee);
		tv_obtain_gold = (TextView) view.findViewById(R.id.tv_obtain_gold);

		tv_globaincome = (TextView) view.findViewById(R.id.tv_globaincome);
		tv_usernum = (TextView) view.findViewById(R.id.tv_usernum);
		tv_cash_freeze = (TextView) view.findViewById(R.id.tv_cash_freeze);
	}

	private void initData() {
		goldService = new GoldService();
		maps = new ArrayList<HashMap<String, Object>>();
		tv_obtain_gold.setText(Html.fromHtml("<u>" + context.getString(R.string.make_gold) + ">></u>"));
		// Keys and view ids pair up by position: grade to position, name to name, acount to golds,
		// state to the trend icon.
		simpleAdapter = new SimpleAdapter(context, maps, R.layout.totalincome_item_view,
				new String[]{"grade", "name", "acount","state"},
				new int[]{R.id.tv_acount_pos, R.id.tv_acount_name, R.id.tv_acount_golds, R.id.iv_acount_state});
		lv_acount.setAdapter(simpleAdapter);
		iv_userphoto.setImageResource(R.drawable.user_header_image);
	}

	/**
	 * 主线程，启动Web任务
	 */
	public void excuteWebTask() {
		// Uses the name cached in GoldMainActivity and falls back to the login service when it is
		// null or empty.
		if (!TextUtils.isEmpty(GoldMainActivity.userName)) {
			tv_username.setText(GoldMainActivity.userName);
			tv_owner_name.setText(GoldMainActivity.userName);
		} else {
			String username = ILoginService.getIntance().getLoginUserName();
			tv_username.setText(username);
			tv_owner_name.setText(username);
		}
		notifyViewData();//获得网络数据
		excuteTask(new InitCacheTask());
		excuteTask(new InitPhotoTask());
	}

	/**
	 * Every task runs through the host, so context must be a GoldMainActivity or the cast throws
	 * ClassCastException.
	 */
	private void excuteTask(BaseTask task) {
		((GoldMainActivity) context).excuteTask(task);
	}

	/**
	 * 重新获取数据
	 */
	public void notifyViewData() {
		excuteTask(new InitUserInfoTask());//获得用户信息
	}

	/**
	 * 刷新主界面的金币数目、今日收入
	 */
	public void notifyGoldNumber(){
		RefreshMainGoldNumberTask refreshMainGoldNumberTask = new RefreshMainGoldNumberTask();
		// Balances under 100000 are shown whole; from 100000 up they are shown in units of 10000
		// with a 万+ suffix, e.g. 123456 / 10000 = 12, shown as 12万+, the remainder dropped by
		// integer division.
		refreshMainGoldNumberTask.setCallBack(new INotifyGoldMainCallBack() {
			@Override
			public void notifyGoldNumber(GoldNumberResDTO goldNumberResDTO) {
				GoldItem goldItem = goldNumberResDTO.getData();
				if(goldItem!=null){
					int gold = goldItem.getM_Item1();
					int todayGold = goldItem.getM_Item2();
					tv_todayincome.setText(todayGold+"");
					if(gold < 100000){
						String s = EditUtil.goldFormat(gold+"");
						tv_balance.setText(s);
					} else{
						String s = EditUtil.goldFormat(gold/10000+"");
						tv_balance.setText(s+"万+");
					}
				}
			}
		});

		((GoldMainActivity) context).excuteTask(refreshMainGoldNumberTask);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by reference against the fields set in findViewId.
		if (bt_recharge == v) {
			startNewActivity(RechargeActivityNew.class,true);
		} else if (bt_cash == v) {//提现
			startNewActivity(CashActivity.class,false);
		}else if (tv_obtain_gold == v) {//如何获得金币
			startNewActivity(EarnGoldMethodsActivity.class,false);
		} else if (rl_reload == v) {//重新加载
			// Swaps the reload panel back for the list and shows progress before refetching;
			// InitUserInfoTask.fail does the reverse swap.
			rl_reload.setVisibility(GONE);
			mPullToRefreshView.setVisibility(VISIBLE);
			ViewUtil.showProgressView(context, R.string.loading);
			notifyViewData();
		}
	}


	//跳转到指定页面，充值页面需要返回结果
	public void startNewActivity(Class<?> cls,boolean isRech) {
		Intent intent = new Intent(context, cls);
		// Only the recharge screen is started for a result, with request code 1, so the host
		// activity can react when it returns.
		if(isRech){
			((GoldMainActivity)context).startActivityForResult(intent, 1);
		}else{
			context.startActivity(intent);
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Fetches the next page at offset index*30.
		excuteTask(new InitIncomeTask());
	}

	public void fromBack2Top() {
		// Position 0 is the header view, so this scrolls to the very top.
		lv_acount.setSelection(0);
	}

	private void notifyListView(List<UserIncomeDTO> incomeDTOs) {
		// Appends only; callers that replace the list clear maps first.
		for (int i = 0; i < incomeDTOs.size(); i++) {
			UserIncomeDTO incomeDTO = incomeDTOs.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("grade", incomeDTO.getRank());
			map.put("name", EditUtil.nameFormat(incomeDTO.getUserName()));
			long income  = incomeDTO.getTotalIncome();
			map.put("acount", EditUtil.goldFormat(income+""));
			// Rank trend must be -1, 0 or 1 to index the three icons.
			map.put("state", images[incomeDTO.getRankTrend()+1]);
			maps.add(map);
		}
		simpleAdapter.notifyDataSetChanged();
	}

	/**
	 * 网络任务：获得用户和个人信息
	 */
	class InitUserInfoTask extends BaseTask {
		private AccountSummaryDTO account;
		private List<DynamicDTO> dynamicDTOs;
		private GoldSummaryDTO summaryDTO;

		@Override
		public void doTask() throws JHException {
			((GoldMainActivity) context).registerTask();
			// Account data and the extra key/value entries come from the same summary response.
			summaryDTO = goldService.getGoldSummary(GoldMainActivity.userId);
			account = summaryDTO.getData();
			dynamicDTOs = summaryDTO.getExtBag();
		}

		@Override
		public void success() {
			// A null account skips the personal figures, but the extra entries below are still
			// applied.
			if (account != null) {
				long balance = account.getBalance();
				String s;
				if(balance < 100000){
					s = EditUtil.goldFormat(balance+"");
					tv_balance.setText(s);
				}else{
					s = EditUtil.goldFormat(balance/10000+"");
					tv_balance.setText(s+"万+");
				}

				long rank = account.getIncomeRank();
				tv_owner_pos.setText(rank + "");
				// Ranks under 1000 are shown exactly, 1000 or more as 999+, while tv_owner_pos
				// always shows the full number.
				if (rank < 1000) {
					tv_rank.setText("我的排名   " + rank);
				} else {
					tv_rank.setText("我的排名  999+");
				}

				long freezCnt = account.getFreezedCount();
				s = EditUtil.goldFormat(freezCnt+"");
				// The frozen line is hidden when the formatted count is "0".
				if("0".equals(s)){
					tv_cash_freeze.setVisibility(GONE);
					tv_cash_freeze.setText("");
				}else {
					tv_cash_freeze.setVisibility(VISIBLE);
					tv_cash_freeze.setText("提现冻结:" + s + " 金币");
				}
			}//获得用户的基本信息

			// Each entry is matched by key and unknown keys are ignored; numeric values are cast
			// to Double, so the service must deliver that type or the cast throws
			// ClassCastException.
			for (DynamicDTO dynamic : dynamicDTOs) {
				String key = dynamic.getKey();
				if ("TotalGold".equals(key)) {
					int income = ((Double)dynamic.getValue()).intValue();
					// Totals above 10000 are shown in units of 10000, e.g. 25000 becomes 2万+;
					// exactly 10000 is still shown in full.
					if(income > 10000){
						tv_globaincome.setText("，共赚得金币数 "+income/10000+"万+");
					}else {
						tv_globaincome.setText("，共赚得金币数 " + income);
					}
				} else if ("TotalUser".equals(key)) {
					int usernum = ((Double)dynamic.getValue()).intValue();
					if(usernum > 10000){
						tv_usernum.setText("累计用户数"+usernum/10000+"万+");
					}else {
						tv_usernum.setText("累计用户数 " + usernum);
					}
				} else if ("TodayIncome".equals(key)) {
					Double todayIncome = (Double) dynamic.getValue();
					String s2 = EditUtil.goldFormat(todayIncome+"");
					tv_todayincome.setText(s2);
				} else if ("Dynamic".equals(key)) {
					String dynamics = dynamic.getValue().toString();
					tv_marquee.setText(EditUtil.marqueeFormat(dynamics));
					tv_marquee.setSelected(true);
				} else if ("YestodayIncome".equals(key)) {//昨日总收入
					Double ownerIncome = (Double) dynamic.getValue();
					String s2 = EditUtil.goldFormat(ownerIncome+"");
					tv_owner_golds.setText(s2);
				} else if ("YestodayIncomeTrend".equals(key)) {//昨日收入趋势
					int state = ((Double) dynamic.getValue()).intValue();
					// Same trend-to-icon mapping as list rows, set as a background here.
					iv_owner_state.setBackgroundResource(images[state+1]);
				}
			}
			((GoldMainActivity) context).stopAnimation();
		}

		@Override
		public void fail(String errorMessage) {
			// Hides the list and shows the reload panel, which onClick swaps back.
			rl_reload.setVisibility(VISIBLE);
			mPullToRefreshView.setVisibility(GONE);
			((GoldMainActivity) context).stopAnimation();
			((GoldMainActivity) context).showToast(R.string.account_load_fail);
		}
	}

	/**
	 * 网络任务：获得用户收益列表
	 */
	class InitIncomeTask extends BaseTask {
		private List<UserIncomeDTO> incomeDTOs;//用户收益

		@Override
		public void doTask() throws JHException {
			((GoldMainActivity) context).registerTask();
			// Page size 30: first call asks for offset 0, the next for offset 30, and so on.
			incomeDTOs = goldService.getUserRankInfos(30, index * 30);
		}

		@Override
		public void success() {
			// Completed first so the footer spinner stops even when the page is empty.
			mPullToRefreshView.onFooterRefreshComplete();
			if (incomeDTOs != null && incomeDTOs.size() != 0) {
				// The post-increment test sees the old value, so only the first non-empty page
				// clears the rows, including cached rows shown by InitCacheTask, and hands the
				// list to CacheTask; an empty page leaves index unchanged.
				if (index++ == 0) {
					maps.clear();
					excuteTask(new CacheTask(incomeDTOs));
				}
				notifyListView(incomeDTOs);
				((GoldMainActivity) context).stopAnimation();
			} else {
				((GoldMainActivity) context).stopAnimation();
			}
		}

		@Override
		public void fail(String errorMessage) {
			((GoldMainActivity) context).stopAnimation();
			mPullToRefreshView.onFooterRefreshComplete();
			((GoldMainActivity) context).showToast(R.string.shouyipaihang_loadfail);
		}
	}

	/**
	 * 缓存用户列表数据
	 */
	class CacheTask extends BaseTask {
		private List<UserIncomeDTO> incomes;
		CacheTask(List<UserIncomeDTO> incomes){
			this.incomes = incomes;
		}

		@Override
		public void doTask() throws JHException {
			// The cache is replaced wholesale: emptied, then filled with the first page only.
			rankDao.cleardb();
			rankDao.add4Batch(incomes);
		}
	}

	/**
	 * 从缓存中重新获得用户列表
	 */
	class InitCacheTask extends BaseTask {
		private List<UserIncomeDTO> incomeDTOs;//实体类
		@Override
		public void doTask() throws JHException {
			incomeDTOs = rankDao.getListInfo();//缓存数据
		}

		@Override
		public void success() {
			// The first network page is requested on both success and fail, so the ranking loads
			// even with no cache; cached rows, if any, fill the list until page 0 clears and
			// replaces them.
			excuteTask(new InitIncomeTask());
			if(incomeDTOs !=null && incomeDTOs.size() != 0) {
				notifyListView(incomeDTOs);//更新
			}
		}

		@Override
		public void fail(String errorMessage) {
			excuteTask(new InitIncomeTask());
		}
	}

	/**
	 *获得用户头像
	 */
	class InitPhotoTask extends BaseTask {
		private Bitmap bm;

		@Override
		public void doTask() throws JHException {
			try {
				// IOException is rethrown as JHException, the only checked exception doTask
				// declares.
				bm = NetUtils.downloadFile(GoldMainActivity.photoUrl);
			} catch (IOException e) {
				e.printStackTrace();
				throw new JHException(e);
			}
		}

		@Override
		public void success() {
			// A null bitmap, or a failed download with its empty fail handler, leaves the default
			// header image set in initData.
			if (bm != null) {
				iv_userphoto.setImageBitmap(bm);
			}
		}

		@Override
		public void fail(String errorMessage) {

		}
	}
}
