/*
 * List adapter for one column's page. When the column has carousel hot items, row 0 is a single
 * reused carousel row and every news row moves down by one. News rows show a title, a summary and
 * an optional photo, and the photo URL is withheld when settings forbid images. Read flags live in
 * a static nested map, cached per application context and per day-plus-account key. The map is
 * loaded from and saved through MapSharedPreferencesSave, reached only via isRead and setRead.
 */
package com.jh.news.v4;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.image.ImageLoader;
import com.jh.common.login.ILoginService;
import com.jh.news.R;
import com.jh.news.com.utils.ConfigureCache;
import com.jh.news.com.utils.MapSharedPreferencesSave;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.news.model.HotSpotNewsDTO;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.usercenter.model.UserSettingHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 栏目页的新闻列表: 有轮播热点时第 0 行是轮播图 (getItem(0) 为热点列表), 其后每行一条新闻; 已读的新闻标题变灰.
 */
public class HomeDataAdapter extends BaseAdapter {
	private Context context;
	private PartDTO part;
	/**
	 * The carousel row is built once and returned for position 0 regardless of convertView.
	 */
	private View turnRow;
	private TurnViewPager pager;
	private TurnViewPagerAdapter turnAdapter;
	private IRefreshCurrentIndex refreshCurrent;

	public HomeDataAdapter(Context context, Handler handler) {
		this.context = context;
	}

	public void setDataList(PartDTO part) {
		this.part = part;
	}

	public List<ReturnNewsDTO> getList() {
		return part == null ? null : part.getDefaultNews();
	}

	/** 轮播图, 还没有时为 null */
	public TurnViewPager getPager() {
		return pager;
	}

	public void setRefreshCurrent(IRefreshCurrentIndex refreshCurrent) {
		this.refreshCurrent = refreshCurrent;
	}

	private boolean hasHots() {
		return part != null && part.getHotSpot() != null && part.getHotSpot().size() > 0;
	}

	@Override
	public int getCount() {
		int count = hasHots() ? 1 : 0;
		// Example: 3 hot items and 10 news give 11 rows; hot items with no news list give 1.
		return getList() == null ? count : count + getList().size();
	}

	@Override
	public Object getItem(int position) {
		if (hasHots()) {
			// Hot items move news indexes by one, so position 3 reads news index 2. With no hots,
			// any valid position implies getList is non-null.
			return position == 0 ? part.getHotSpot() : getList().get(position - 1);
		}
		return getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return hasHots() && position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The carousel row is returned before convertView is looked at, so a news view is never
		// reused for it.
		if (getItemViewType(position) == 0) {
			return getTurnRow(parent);
		}
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.home_news_item, null);
		}
		ReturnNewsDTO news = (ReturnNewsDTO) getItem(position);
		TextView title = (TextView) convertView.findViewById(R.id.news_item_title);
		title.setText(news.getTitle());
		// The read flag is checked on every bind, so after setRead a list refresh turns this title
		// gray.
		title.setTextColor(isRead(context, part.getPartId(), news.getNewsId()) ? Color.GRAY : Color.BLACK);
		((TextView) convertView.findViewById(R.id.news_item_content)).setText(news.getContent());
		ImageView image = (ImageView) convertView.findViewById(R.id.news_item_image);
		image.setVisibility(TextUtils.isEmpty(news.getNewsPhoto()) ? View.GONE : View.VISIBLE);
		// 按设置的图片加载方式: 不加载时只显示默认图
		ImageLoader.load(context, image, UserSettingHelper.canLoadImage(context) ? news.getNewsPhotoURL() : null,
				R.drawable.default_news_photo);
		return convertView;
	}

	private View getTurnRow(ViewGroup parent) {
		// The first build creates the pager, its adapter and the page listener; later calls only
		// push in the current hot list.
		if (turnRow == null) {
			turnRow = LayoutInflater.from(context).inflate(R.layout.home_turn_row, parent, false);
			pager = (TurnViewPager) turnRow.findViewById(R.id.home_turn_pager);
			// The context must be an Activity here. The part name is fixed at first build, even if
			// setDataList later supplies another part.
			turnAdapter = new TurnViewPagerAdapter((Activity) context, part.getPartName());
			pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					showTurnTitle(position);
					if (refreshCurrent != null) {
						refreshCurrent.refreshCurrent(position);
					}
				}
			});
		}
		turnAdapter.setParts(part.getHotSpot());
		if (pager.getAdapter() == null) {
			pager.setAdapter(turnAdapter);
		} else {
			turnAdapter.notifyDataSetChanged();
		}
		showTurnTitle(pager.getCurrentItem());
		return turnRow;
	}

	private void showTurnTitle(int position) {
		TextView title = (TextView) turnRow.findViewById(R.id.home_turn_title);
		// Guards against a current page beyond a shrunken hot list, which leaves the old caption
		// in place.
		if (position < turnAdapter.getCount()) {
			HotSpotNewsDTO hot = turnAdapter.getItem(position);
			// Ad items are captioned with their content, other items with their news title.
			title.setText(TurnViewPagerAdapter.isAD(hot) ? hot.getContent() : hot.getNewsTitle());
		}
	}

	public interface IRefreshCurrentIndex {
		void refreshCurrent(int position);
	}

	/** 已读标记: MapSharedPreferencesSave 里 "当天_账号" -> 报纸 -> 栏目 -> 新闻 id */
	private static Map<String, Map<String, Map<String, Map<String, Boolean>>>> readFlags;
	private static Context flagsContext;

	private static Map<String, Boolean> readFlags(Context context, String partId) {
		// The key changes with the current date string and the account, so a new day or a
		// different account starts with fresh flags.
		String key = ConfigureCache.CreenDate + "_" + ILoginService.getIntance().getAccount();
		// Reloads when nothing is cached, the current key is missing, or the application context
		// differs from the one the cache was loaded for.
		if (readFlags == null || !readFlags.containsKey(key) || flagsContext != context.getApplicationContext()) {
			flagsContext = context.getApplicationContext();
			readFlags = MapSharedPreferencesSave.readObjectFromShared(context);
			// If storage lacks the current key, the loaded map is dropped for one holding only
			// that key, so older days and accounts vanish at the next save.
			if (readFlags == null || !readFlags.containsKey(key)) {
				readFlags = new HashMap<String, Map<String, Map<String, Map<String, Boolean>>>>();
				readFlags.put(key, new HashMap<String, Map<String, Map<String, Boolean>>>());
			}
		}
		Map<String, Map<String, Map<String, Boolean>>> papers = readFlags.get(key);
		// The paper level uses the current default paper id, so each paper keeps a separate flag
		// set.
		String paperId = String.valueOf(NewsApplication.getDefaultNewsId());
		if (!papers.containsKey(paperId)) {
			papers.put(paperId, new HashMap<String, Map<String, Boolean>>());
		}
		Map<String, Map<String, Boolean>> parts = papers.get(paperId);
		// Missing levels are created in place, so the returned map is live and writes to it land
		// in readFlags.
		if (!parts.containsKey(partId)) {
			parts.put(partId, new HashMap<String, Boolean>());
		}
		return parts.get(partId);
	}

	public static boolean isRead(Context context, String partId, String newsId) {
		Boolean read = readFlags(context, partId).get(newsId);
		return read != null && read;
	}

	public static void setRead(Context context, String partId, String newsId) {
		readFlags(context, partId).put(newsId, true);
		// Saves the whole nested map each time, not just the new flag.
		MapSharedPreferencesSave.saveObjectToShared(readFlags, context);
	}
}
