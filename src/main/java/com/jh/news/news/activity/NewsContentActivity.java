/*
 * Shows one news item per page of a swipeable pager over the list it is given, with praise,
 * favourite, comment and share actions for the current page. Each page's body is fetched in the
 * background when the adapter asks for it, shown in a WebView, cached to a file and scanned for
 * images. When the fetch fails, the server is asked whether the news still exists. The praised and
 * favoured flags describe the current page and are reset by showState on each page change.
 */
package com.jh.news.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.advertisement.manager.AdsContentPageCallBackManager;
import com.jh.advertisement.manager.IAdsContentPageCallBack;
import com.jh.advertisement.view.AdvertisementView;
import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.common.cache.FileCache;
import com.jh.common.image.imageswitch.ImageShowActivity;
import com.jh.exception.JHException;
import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.favor.controller.AddFavoriteTask;
import com.jh.news.favor.controller.IAddResult;
import com.jh.news.favor.controller.RemoveFavoriteTask;
import com.jh.news.news.adapter.ContentViewPagerAdapter;
import com.jh.news.news.db.NewsFavouriteDBHelper;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.praise.controller.AddPraiseTask;
import com.jh.news.praise.controller.GetWebviewContentTask;
import com.jh.news.praise.controller.IQueryCallback;
import com.jh.news.praise.controller.QueryPraiseTask;
import com.jh.news.praise.controller.RemovePraiseTask;
import com.jh.news.usercenter.model.User;
import com.jh.util.GsonUtil;
import com.pelmedor.gold.util.GameShareContentManager;

import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 新闻正文：在给定的列表里左右翻页；底栏赞、收藏、评论，标题栏分享。
 * 服务器说新闻已删除时，结果带回 "newsID"、"newsPosition"，列表据此删去该条。
 */
public class NewsContentActivity extends BaseActivity {
	/** 在正文里登录过（LogoutReceiver 置 1） */
	public static int loginFromNewsContent;
	/**
	 * Deserialised from the intent; the pages, the current item and every action index into this
	 * list.
	 */
	private ArrayList<ReturnNewsDTO> newsList;
	private String from;
	private ViewPager viewPager;
	private ContentViewPagerAdapter adapter;
	private Button praiseBtn;
	private Button favorBtn;
	/**
	 * Set by showState for the page on screen and flipped by the praise and favour callbacks.
	 */
	private boolean praised;
	private boolean favoured;

	public static void startNewsContentActivity(Activity activity, ArrayList<ReturnNewsDTO> list, int position,
			String partName, String from, Integer requestCode) {
		Intent intent = new Intent(activity, NewsContentActivity.class);
		intent.putExtra("news", list);
		intent.putExtra("position", position);
		intent.putExtra("partName", partName);
		intent.putExtra("from", from);
		// With a null request code the caller receives no result, so the deleted-news report does
		// not reach it.
		if (requestCode == null) {
			activity.startActivity(intent);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newscontent);
		newsList = (ArrayList<ReturnNewsDTO>) getIntent().getSerializableExtra("news");
		from = getIntent().getStringExtra("from");
		View bar = findViewById(R.id.newscontent_titlebar);
		((TextView) bar.findViewById(R.id.include_nav_textview_title)).setText(getIntent().getStringExtra("partName"));
		bar.findViewById(R.id.include_nav_save_button_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button share = (Button) bar.findViewById(R.id.include_nav_save_button_save);
		share.setText(R.string.share);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(current());
			}
		});
		praiseBtn = (Button) findViewById(R.id.newscontent_praise);
		praiseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				praise(current());
			}
		});
		favorBtn = (Button) findViewById(R.id.newscontent_favor);
		favorBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				favour(current());
			}
		});
		findViewById(R.id.newscontent_comment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewsCommentListActivity.startActivityWithName(NewsContentActivity.this, current());
			}
		});
		viewPager = (ViewPager) findViewById(R.id.newscontent_viewpager);
		adapter = new ContentViewPagerAdapter(this, newsList);
		adapter.setShowContent(new ContentViewPagerAdapter.IShowContent() {
			@Override
			public void showContent(int position, View view) {
				loadContent(position, view);
			}
		});
		viewPager.setAdapter(adapter);
		int position = getIntent().getIntExtra("position", 0);
		// showState is called by hand because the page listener is attached after the current item
		// is set, so onPageSelected does not fire for this first page.
		viewPager.setCurrentItem(position);
		showState(position);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showState(position);
			}
		});
		// 正文下的文字广告：进入屏幕后加载，显示后上报整个列表的曝光
		final AdvertisementView adsView = (AdvertisementView) findViewById(R.id.newscontent_ads);
		adsView.setAdvertiseShow(new AdvertisementView.AdvertiseShow() {
			@Override
			public void advertiseShowing(AdvertisementView advtismentView, int position) {
				// 第二个参数非 0：上报整个列表
				advtismentView.browseAdvertise(2, 1);
			}
		}, 0);
		AdsContentPageCallBackManager.getInstance().setCurrentActivity(new IAdsContentPageCallBack() {
			@Override
			public void loadAdsSuccess(List<AdvertiseResponseDTO> advertiseList, int position) {
				adsView.FillDataByContentPage(advertiseList);
			}
			@Override
			public void loadAdsFailed(String errMsg) {
			}
		});
		adsView.listenAdsInscreen();
	}

	private ReturnNewsDTO current() {
		// Actions use the page showing at tap time, not the page that was showing when the
		// listener was created.
		return newsList.get(viewPager.getCurrentItem());
	}

	/** 取一页的正文；页面被复用给别的新闻后不再写入 */
	private void loadContent(final int position, final View view) {
		final ReturnNewsDTO news = newsList.get(position);
		((TextView) view.findViewById(R.id.newscontent_vp_title)).setText(news.getTitle());
		final TextView tip = (TextView) view.findViewById(R.id.newscontent_vp_tip);
		tip.setText(R.string.loading);
		tip.setVisibility(View.VISIBLE);
		final WebView web = (WebView) view.findViewById(R.id.newscontent_vp_webview);
		// Blanks the WebView first so that a reused page does not briefly show the previous news.
		web.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		excuteTask(new GetWebviewContentTask(this, news, from, new IAddResult() {
			@Override
			public void success(Object html) {
				if (adapter.getView(position) != view) {
					return;
				}
				tip.setVisibility(View.GONE);
				// The news URL is used as the base so relative links and images in the HTML
				// resolve against it.
				web.loadDataWithBaseURL(news.getNewsUrlWithAdd(), (String) html, "text/html", "utf-8", null);
				showPictures(web, news.getNewsUrlWithAdd(), (String) html);
				saveCache(news, (String) html);
			}

			@Override
			public void fail(Object o) {
				if (adapter.getView(position) == view) {
					tip.setText(R.string.load_fail);
				}
				// Runs even when the view is stale, so a deleted item is still reported.
				checkDeleted(position, tip);
			}
		}));
	}

	/** 点正文里的图片：查看器从点的那张起显示正文的全部图片 */
	private void showPictures(final WebView web, String base, String html) {
		final ArrayList<String> paths = new ArrayList<String>();
		// Only double-quoted src attributes match; for example, src "a/1.jpg" against a base
		// ending in /n/p.html resolves to a path ending in /n/a/1.jpg.
		Matcher m = Pattern.compile("<img[^>]+src=\"([^\"]+)\"").matcher(html);
		while (m.find()) {
			try {
				paths.add(new URL(new URL(base), m.group(1)).toString());
			} catch (MalformedURLException e) {
				// A URL that cannot be formed is skipped, and the rest are still collected.
				e.printStackTrace();
			}
		}
		web.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				WebView.HitTestResult hit = web.getHitTestResult();
				if (event.getAction() == MotionEvent.ACTION_UP && hit != null && hit.getType() == WebView.HitTestResult.IMAGE_TYPE) {
					// getExtra is the tapped image's URL; if it is not in the list, indexOf gives
					// -1 and max clamps the start to the first image.
					ImageShowActivity.startViewPic(NewsContentActivity.this, paths, Math.max(0, paths.indexOf(hit.getExtra())));
				}
				// Returning false lets the WebView still handle every touch, scrolling included.
				return false;
			}
		});
	}

	/** 存下正文，下次（已读状态 4）直接读文件 */
	private void saveCache(ReturnNewsDTO news, String html) {
		try {
			// The file is keyed by the news URL; any failure is only printed, so caching never
			// changes what is shown.
			FileOutputStream out = new FileOutputStream(FileCache.getInstance(this).getFile(news.getNewsUrlWithAdd()));
			out.write(html.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 正文取不到时问服务器这条新闻还在不在；不在了就把它作为结果交给打开本页的列表 */
	private void checkDeleted(final int position, final TextView tip) {
		final ReturnNewsDTO news = newsList.get(position);
		excuteTask(new BaseTask() {
			ReturnNewsDTO info;

			@Override
			public void doTask() throws JHException {
				try {
					JsonObject req = new JsonObject();
					req.addProperty("newsId", news.getNewsId());
					info = GsonUtil.parseMessage(
							ContextDTO.getWebClient().request(HttpUtil.URL_QUERY_SINGLENEWS_INFO_BY_ID, req.toString()),
							ReturnNewsDTO.class);
				} catch (ContextDTO.UnInitiateException e) {
					throw new JHException(e);
				}
			}

			@Override
			public void success() {
				// A null response is treated as the news still existing; only an explicit false
				// result marks it as deleted.
				if (info != null && !info.isResult()) {
					tip.setText(R.string.news_has_deleted);
					Intent data = new Intent();
					data.putExtra("newsID", news.getNewsId());
					data.putExtra("newsPosition", position);
					// Only the result is set, and the screen stays open. A later deleted page
					// overwrites an earlier page's result.
					setResult(RESULT_OK, data);
				}
			}
		});
	}

	/** 显示当前新闻的赞、收藏状态 */
	private void showState(final int position) {
		ReturnNewsDTO news = newsList.get(position);
		// The favourite state comes from the local table, while the praise state comes from the
		// server.
		favoured = NewsFavouriteDBHelper.getInstance().getAlreadyGood(news.getNewsId(),
				User.getUserPreferenceId()) == NewsFavouriteDBHelper.FAVOURITE;
		favorBtn.setText(favoured ? R.string.favourited : R.string.favourite);
		// Reset before the query, so the button shows not-praised until the answer arrives.
		praised = false;
		showPraise(news);
		excuteTask(new QueryPraiseTask(position, new IQueryCallback() {
			@Override
			public void success(int pos, boolean hasPraise) {
				// An answer for a page that is no longer current is dropped.
				if (pos == viewPager.getCurrentItem()) {
					praised = hasPraise;
					showPraise(newsList.get(pos));
				}
			}
		}, news.getNewsId()));
	}

	private void showPraise(ReturnNewsDTO news) {
		praiseBtn.setText(getString(praised ? R.string.praised : R.string.praise) + " " + news.getPraisesCount());
	}

	private void praise(final ReturnNewsDTO news) {
		IAddResult result = new IAddResult() {
			@Override
			public void success(Object o) {
				praised = !praised;
				// The count changes locally by one and is not reread from the server; for example,
				// 5 becomes 6 after a praise and goes back to 5 after removing it.
				news.setPraisesCount(news.getPraisesCount() + (praised ? 1 : -1));
				if (news == current()) {
					showPraise(news);
				}
			}

			@Override
			public void fail(Object o) {
				showToast(o == null ? getString(R.string.load_fail) : o.toString());
			}
		};
		// The task is chosen from the flag at tap time, so the flag must match the current page,
		// which showState keeps true on each page change.
		excuteTask(praised ? new RemovePraiseTask(news, result) : new AddPraiseTask(news, result));
	}

	private void favour(final ReturnNewsDTO news) {
		IAddResult result = new IAddResult() {
			@Override
			public void success(Object o) {
				// RemoveFavoriteTask reports success even when the server refuses, so its result
				// and error on the news object are checked here, and the flag is left as it was.
				if (favoured && !news.isResult()) {
					showToast(news.getError());
					return;
				}
				favoured = !favoured;
				if (news == current()) {
					favorBtn.setText(favoured ? R.string.favourited : R.string.favourite);
				}
			}

			@Override
			public void fail(Object o) {
				showToast(o == null ? getString(R.string.load_fail) : o.toString());
			}
		};
		excuteTask(favoured ? new RemoveFavoriteTask(this, news, result) : new AddFavoriteTask(this, news, result));
	}

	/** 把标题和链接交给系统的分享 */
	private void share(ReturnNewsDTO news) {
		String text = GameShareContentManager.getShareContentForNews(news.getNewsUrlWithAdd(), news.getTitle(), "", null,
				getString(R.string.app_name)).get(2003);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, news.getTitle());
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, getString(R.string.share)));
	}
}
