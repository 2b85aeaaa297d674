/*
 * Vertical container that puts a text header bar above and a footer bar below one scrollable
 * content child. onInterceptTouchEvent takes a drag once it passes the touch slop toward an edge
 * the content can no longer scroll. onTouchEvent then updates the bar text, and on release past
 * the trigger distance it sets refreshing and calls the listener. No new pull starts until the
 * matching complete call clears refreshing.
 */
package com.jh.common.about.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新, 上拉加载更多的容器 (竖直 LinearLayout). 布局里放一个可滚动的子视图 (列表等);
 * 它滚到顶再下拉, 或滚到底再上拉, 超过一段距离松手就触发对应的监听, 直到 on*RefreshComplete().
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private OnHeaderRefreshListener headerListener;

	private OnFooterRefreshListener footerListener;

	private TextView headerView;

	private TextView footerView;

	private String lastUpdated;

	/** 底部空闲时的文字 */
	private String footText = "上拉加载更多";

	/**
	 * When true, a downward drag is never taken, so the header never triggers.
	 */
	private boolean noRefresh;

	private boolean noAddMore;

	/**
	 * Set when either refresh starts; it blocks new pulls in onInterceptTouchEvent until a
	 * complete call clears it.
	 */
	private boolean refreshing;

	/**
	 * Y of the last ACTION_DOWN; every move and release measures its distance from here.
	 */
	private float downY;

	/** 1 下拉, -1 上拉, 0 没有拖动 */
	private int pulling;

	private final int touchSlop;

	private final int trigger;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels, for example 120 on a screen with density 2.0; a release must pass this
		// distance to refresh.
		trigger = (int) (60 * getResources().getDisplayMetrics().density);
		headerView = makeBar(context);
		footerView = makeBar(context);
	}

	private TextView makeBar(Context context) {
		TextView v = new TextView(context);
		v.setGravity(Gravity.CENTER);
		int p = (int) (12 * getResources().getDisplayMetrics().density);
		v.setPadding(p, p, p, p);
		v.setVisibility(GONE);
		return v;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Added after inflation so the layout's own child sits between the bars; index 0 puts the
		// header first.
		addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		headerListener = l;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		footerListener = l;
	}

	public void setNoRefresh(boolean noRefresh) {
		this.noRefresh = noRefresh;
	}

	public void setNoAddMore(boolean noAddMore) {
		this.noAddMore = noAddMore;
	}

	public void setFootViewVisible(boolean visible) {
		footerView.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setFootviewText(int resId) {
		footText = getResources().getString(resId);
		footerView.setText(footText);
	}

	public void setLastUpdated(String lastUpdated) {
		this.lastUpdated = lastUpdated;
		// Rewrites the header text only while a refresh is showing; otherwise the value waits for
		// the next headerRefreshing.
		if (refreshing && headerView.getVisibility() == VISIBLE) {
			headerView.setText("正在刷新...\n上次更新: " + lastUpdated);
		}
	}

	/**
	 * 显示刷新中的头部并通知头部监听 (代码里也直接调用).
	 */
	public void headerRefreshing() {
		refreshing = true;
		headerView.setText("正在刷新..." + (lastUpdated != null ? "\n上次更新: " + lastUpdated : ""));
		headerView.setVisibility(VISIBLE);
		if (headerListener != null) {
			headerListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		refreshing = true;
		footerView.setText("正在加载...");
		footerView.setVisibility(VISIBLE);
		if (footerListener != null) {
			footerListener.onFooterRefresh(this);
		}
	}

	public void onHeaderRefreshComplete() {
		refreshing = false;
		headerView.setVisibility(GONE);
	}

	public void onFooterRefreshComplete() {
		refreshing = false;
		// Restores the idle text that the loading or release prompt replaced.
		footerView.setText(footText);
		footerView.setVisibility(GONE);
	}

	/**
	 * Returns the first child that is not a bar; with no such child, pulls are allowed in both
	 * directions.
	 */
	private View content() {
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v != headerView && v != footerView) {
				return v;
			}
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			downY = e.getY();
			pulling = 0;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && !refreshing) {
			float dy = e.getY() - downY;
			View c = content();
			// canScrollVertically(-1) is false when the content is at its top, so only then can a
			// downward drag become a pull.
			if (dy > touchSlop && !noRefresh && (c == null || !c.canScrollVertically(-1))) {
				pulling = 1;
			} else if (dy < -touchSlop && !noAddMore && (c == null || !c.canScrollVertically(1))) {
				pulling = -1;
			}
		}
		// Once pulling is set, the rest of the gesture goes to onTouchEvent; an ordinary scroll
		// returns false and stays with the child.
		return pulling != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float dy = e.getY() - downY;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Claims the gesture when no child took the down event, so that move events keep
			// arriving.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pulling == 1) {
				// The text flips with distance. With trigger 120, dy 90 shows the pull prompt and
				// dy 130 shows the release prompt.
				headerView.setText(dy > trigger ? "松开刷新" : "下拉刷新");
				headerView.setVisibility(VISIBLE);
			} else if (pulling == -1) {
				footerView.setText(-dy > trigger ? "松开加载" : footText);
				footerView.setVisibility(VISIBLE);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling == 1) {
				// A cancel never refreshes, even past the trigger; it just hides the bar, like a
				// short pull.
				if (dy > trigger && e.getAction() == MotionEvent.ACTION_UP) {
					headerRefreshing();
				} else {
					onHeaderRefreshComplete();
				}
			} else if (pulling == -1) {
				if (-dy > trigger && e.getAction() == MotionEvent.ACTION_UP) {
					footerRefreshing();
				} else {
					onFooterRefreshComplete();
				}
			}
			pulling = 0;
			return true;
		}
		return super.onTouchEvent(e);
	}
}
