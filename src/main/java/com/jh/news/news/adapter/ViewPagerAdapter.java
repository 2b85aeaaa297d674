/*
 * Supplies ViewPager pages from a pool of reusable views instead of inflating a view for every
 * page. destroyItem puts removed pages into recycleViews, and getView() takes from that pool or
 * inflates the layout id when it is empty. instantiateItem records each page's view by position in
 * tmpViews and lets the ILoadProNextPartInfo callback fill it. getItemPosition checks tmpViews to
 * decide which pages the pager keeps, so resetData followed by notifyDataSetChanged rebuilds every
 * page.
 */
package com.jh.news.news.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	// 传进来的要添加到viewpager中的元素
	private List parts;
	/**
	 * Views removed from the pager wait here until getView hands them out again, oldest first.
	 */
	private List<View> recycleViews = new ArrayList<View>();

	/**
	 * Maps each position to the last view instantiated there; entries stay after destroyItem, so a
	 * pooled view can still be listed here.
	 */
	private HashMap<Integer, View> tmpViews = new HashMap<Integer, View>();
	private Context context;
	/**
	 * Layout resource inflated when the pool is empty; it stays zero with the first two
	 * constructors until setViewId is called.
	 */
	private int id;

	private ILoadProNextPartInfo loadInfo;

	public ILoadProNextPartInfo getLoadInfo() {
		return loadInfo;
	}

	public void setLoadInfo(ILoadProNextPartInfo loadInfo) {
		this.loadInfo = loadInfo;
	}

	/**
	 * Leaves context null, so pages can only be inflated with a context set through another
	 * constructor.
	 */
	public ViewPagerAdapter(List parts) {
		super();
		this.parts = parts;
	}

	public ViewPagerAdapter(List parts, Context context) {
		super();
		this.parts = parts;
		this.context = context;
	}

	public ViewPagerAdapter(List parts, Context context, int id) {
		this(parts, context);
		this.id = id;
	}

	public List<View> getRecycleViews() {
		return recycleViews;
	}

	public void setParts(List parts) {
		this.parts = parts;
	}

	/**
	 * The contains check stops a view from entering the pool twice, which would let one view be
	 * handed to two pages.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		// 销毁Item
		try {
			View view = (View) object;
			((ViewPager) container).removeView(view);
			if (!recycleViews.contains(view))
				recycleViews.add(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void startUpdate(View container) {

	}

	/**
	 * ViewPager keeps pages whose view is still in tmpViews; every other page gets POSITION_NONE
	 * and is destroyed and rebuilt after notifyDataSetChanged.
	 */
	@Override
	public int getItemPosition(Object object) {
		if (tmpViews.containsValue(object)) {
			return POSITION_UNCHANGED;
		} else {
			return POSITION_NONE;
		}
	}

	@Override
	public void finishUpdate(View container) {

	}

	/**
	 * Only the size of parts is used here; the page contents come from the loadPart callback.
	 */
	@Override
	public int getCount() {
		return parts.size();
	}

	/**
	 * Returns null for a position that has not been instantiated since the last resetData.
	 */
	public View getView(int position) {
		return tmpViews.get(position);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
	}

	@Override
	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
		
		
	}
	
	/**
	 * Emptying tmpViews makes getItemPosition return POSITION_NONE for every page, so the next
	 * notifyDataSetChanged rebuilds them all.
	 */
	public void resetData(ViewGroup container ,int page) {
		tmpViews.clear();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// 实例化一个Item
		View view = null;

		try {
			view = getView();

			tmpViews.put(position, view);

			// The callback fills the view before it is added to the pager, with the page position
			// as its index.
			if (loadInfo != null)
				loadInfo.loadPart(position, view);
			if (view != null)
				try {
					((ViewPager) container).addView(view);
				} catch (Exception e) {
					e.printStackTrace();
				}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The view itself is the page key, which matches the identity check in isViewFromObject;
		// it is null when getting the view threw.
		return view;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public void setViewId(int id) {
		this.id = id;
	}

	/**
	 * Taking from index 0 reuses the view that was pooled first.
	 */
	public View getView() {
		View view = null;
		if (recycleViews.size() > 0) {
			view = recycleViews.remove(0);
		} else {
			view = View.inflate(context, id, null);
		}
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// 判断从object中是否为view
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	/**
	 * Returning null saves no adapter state, and restoreState ignores whatever it is given.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	/**
	 * Called once for each instantiated page with its position and the view to fill.
	 */
	public interface ILoadProNextPartInfo {
		void loadPart(int index, View view);
	}

}
