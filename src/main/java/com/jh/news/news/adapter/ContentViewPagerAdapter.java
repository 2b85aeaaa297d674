/*
 * Pages news items in a ViewPager and reuses page views: destroyed pages go into a pool, and
 * instantiateItem takes from the pool before inflating a new view. Each page view carries, under
 * the layout id tag, a list of image URLs that is cleared whenever the view is reused. addItem and
 * clearList reach that list through the position-to-view map of the pages currently attached.
 * Filling a page is left to the IShowContent callback, which must be set before pages are created
 * for any content to appear.
 */
package com.jh.news.news.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jh.news.R;
import com.jh.news.news.model.ReturnNewsDTO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 帖子viewpager适配器 复用view，view的tag中记录图片地址列表
 */

public class ContentViewPagerAdapter extends PagerAdapter {
	
	private List<View> recyleViews = null;
	private List<ReturnNewsDTO> mNews = null;
	private Context mContext;
	private List<View> recycleViews = new ArrayList<View>();
	 /** 正在真正使用的View,key是position */
    private HashMap<Integer, View> tmpViews = new HashMap<Integer, View>();
    private LayoutInflater inflater;
    private SimpleDateFormat format;

    public ContentViewPagerAdapter(Context context, List<ReturnNewsDTO> news) {
    	mContext = context;
    	mNews = news;
    	inflater = LayoutInflater.from(context);
    	format = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
    	inflater.inflate(R.layout.newscontent_vp, null);
	}
	
	@Override
	public int getCount() {
		return mNews.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	public HashMap<Integer, View> getTmpViews() {
		return tmpViews;
	}
	
	public View getView(int position) {
		return tmpViews.get(position);
	}
	
	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	try{
    		// Removing the position here means getView returns null for detached pages, so later
    		// addItem or clearList calls for them do nothing.
    		tmpViews.remove(position);
    		container.removeView((View) object);
    		// The contains check keeps one view from entering the pool twice and being handed to
    		// two pages.
    		if (!recycleViews.contains(object)) {
				recycleViews.add((View)object);
			}
    	} catch (Exception e) {}
        
    }
    
    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }
    
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = null;
		// Any exception is printed, and the view, possibly null, is still returned.
		try {
			// 复用视图
			if (recycleViews.size() > 0) {
				view = recycleViews.remove(0);
			} else {
				view = inflater.inflate(R.layout.newscontent_vp, null);
			}
	       //需要重置view里面数据

			Object list = view.getTag(R.layout.newscontent_vp);
			// A freshly inflated view gets a new URL list; a reused view has its old URLs cleared
			// so a page never shows the previous page's images.
			if (list == null) {
				view.setTag(R.layout.newscontent_vp, new ArrayList<String>());
			} else {
				ArrayList<String> viewList = (ArrayList<String>) list;
				viewList.clear();
			}
			
        	 /** 记录当前view */
        	tmpViews.put(position, view);
        	container.addView(view);
        	 //显示内容
        	if (showContent != null) {
        		showContent.showContent(position, view);
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        }
		
		return view;
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<String> getViewList(int position) {
		ArrayList<String> list = null;
		View view = getView(position);
		if (view != null) {
			list = (ArrayList<String>) view.getTag(R.layout.newscontent_vp);
		}
		return list;
	}
	
	public void addItem(int position, String url) {
		// Silently ignored when the position has no attached page.
		List<String> list = getViewList(position);
		if (list != null) {
			list.add(url);
		}
	}
	public void clearList(int position) {
		View view = getView(position);
		if (view != null) {
			ArrayList<String> list = (ArrayList<String>) view.getTag(R.layout.newscontent_vp);
			list.clear();
		}
	}
	
	public interface IShowContent {
		public void showContent(int position, View view);
	}
	
	private IShowContent showContent;
	
	public void setShowContent(IShowContent showContent) {
		this.showContent = showContent;
	}
	
}
