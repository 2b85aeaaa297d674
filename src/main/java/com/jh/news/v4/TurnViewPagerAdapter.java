/*
 * Makes one ImageView page per hot spot and routes a tap by item kind. Ad items go to
 * AdvertiseOperateManager, and news items open NewsContentActivity with a one-item list. Pages are
 * rebuilt on every data change because getItemPosition reports POSITION_NONE.
 */
package com.jh.news.v4;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jh.advertisement.manager.AdvertiseOperateManager;
import com.jh.common.image.ImageLoader;
import com.jh.news.R;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.news.model.HotSpotNewsDTO;
import com.jh.news.news.model.ReturnNewsDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图的页: 热点新闻的图片, 点击打开新闻; 广告项 (NewsId 全零) 的图片, 点击上报并打开广告.
 */
public class TurnViewPagerAdapter extends PagerAdapter {
	private Activity activity;
	private String partName;
	private List<HotSpotNewsDTO> hots = new ArrayList<HotSpotNewsDTO>();

	public TurnViewPagerAdapter(Activity activity, String partName) {
		this.activity = activity;
		this.partName = partName;
	}

	public void setParts(List<HotSpotNewsDTO> hots) {
		// A null list becomes an empty one, so getCount and instantiateItem never see null.
		this.hots = hots == null ? new ArrayList<HotSpotNewsDTO>() : hots;
	}

	public HotSpotNewsDTO getItem(int position) {
		return hots.get(position);
	}

	@Override
	public int getCount() {
		return hots.size();
	}

	static boolean isAD(HotSpotNewsDTO hot) {
		return "00000000-0000-0000-0000-000000000000".equalsIgnoreCase(hot.getNewsId());
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final HotSpotNewsDTO hot = hots.get(position);
		ImageView image = new ImageView(activity);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Ads and news keep their picture in different fields.
		String url = isAD(hot) ? hot.getImageUrl() : hot.getHotSpotPhoto();
		// Relative paths get the image base, so "img/a.jpg" becomes URL_IMAGE_BASE + "/img/a.jpg".
		// Anything starting with "http", https included, is left alone, and null or empty values
		// go to the loader as they are.
		if (url != null && url.length() > 0 && !url.startsWith("http")) {
			url = HttpUtil.URL_IMAGE_BASE + "/" + url;
		}
		ImageLoader.load(activity, image, url, R.drawable.default_news_photo);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isAD(hot)) {
					AdvertiseOperateManager.getInstance().clickAdvertise(activity, hot.getAdvertiseDTO(), 1);
				} else {
					ReturnNewsDTO news = new ReturnNewsDTO();
					news.setNewsId(hot.getNewsId());
					news.setTitle(hot.getNewsTitle());
					news.setNewsUrl(hot.getNewsUrl());
					news.setNewsPhoto(hot.getHotSpotPhoto());
					ArrayList<ReturnNewsDTO> list = new ArrayList<ReturnNewsDTO>();
					list.add(news);
					// Index 0 selects the single news item, and "from_home_list" tags where the
					// item was opened from.
					NewsContentActivity.startNewsContentActivity(activity, list, 0, partName, "from_home_list", null);
				}
			}
		});
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page object is the ImageView itself, so it is removed directly.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Makes ViewPager drop and recreate all pages on notifyDataSetChanged, so a new hots list
		// shows at once.
		return POSITION_NONE;
	}
}
