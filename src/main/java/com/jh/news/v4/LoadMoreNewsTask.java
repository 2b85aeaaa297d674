/*
 * Loads one older page of a column. doTask uses the last news item's creation time as the cursor,
 * fetches the page, finds the same column in the reply and caches its news. success then appends
 * those news to the live column and calls the doTaskSuccess hook. success and fail both end the
 * loading indicator and both refresh states first. Subclasses fill the empty hooks and reuse
 * findPart and the static helpers.
 */
package com.jh.news.v4;

import android.content.Context;
import android.view.View;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseTask;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.exception.JHException;
import com.jh.net.NetStatus;
import com.jh.news.R;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.news.model.HotSpotNewsDTO;
import com.jh.news.news.model.ReturnNewsDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 上拉加载: 取栏目里最后一条之前的一页新闻, 接在列表后面并存入缓存. 没有网络时失败信息为 "no_net".
 */
public class LoadMoreNewsTask extends BaseTask {
	protected Context context;
	protected int position;
	protected List<PartDTO> parts;
	protected PartDTO part;
	protected View view;
	protected PullToRefreshView pullToRefreshView;
	/**
	 * Read once at construction, so a later change of default paper does not affect this task.
	 */
	protected String paperId = NewsApplication.getDefaultNewsId();
	/** 服务器回复里的这个栏目 */
	protected PartDTO newPart;
	protected PartListDTO result;

	public LoadMoreNewsTask(Context context, int position, List<PartDTO> parts, View view,
			PullToRefreshView pullToRefreshView) {
		this.context = context;
		this.position = position;
		this.parts = parts;
		this.view = view;
		this.pullToRefreshView = pullToRefreshView;
		// An out-of-range position or a null list leaves part null, which doTask turns into a
		// failure.
		if (parts != null && position >= 0 && position < parts.size()) {
			part = parts.get(position);
		}
	}

	@Override
	public void prepareTask(Void... params) {
		super.prepareTask(params);
		showLoading();
	}

	@Override
	public void doTask() throws JHException {
		if (part == null) {
			throw new JHException();
		}
		if (!NetStatus.hasNet(context)) {
			throw new JHException("no_net");
		}
		List<ReturnNewsDTO> news = part.getDefaultNews();
		long lastTime = 0;
		// Example: a last item created at 5000 ms sends LastTime 5000; an empty list or a missing
		// date sends 0 instead.
		if (news != null && news.size() > 0 && news.get(news.size() - 1).getCreatedDate() != null) {
			lastTime = news.get(news.size() - 1).getCreatedDate().getTime();
		}
		try {
			result = HttpRequestUtil.getMoreNews(paperId, part.getPartId(), lastTime);
		} catch (Exception e) {
			// Any request or parse error becomes a JHException, so the task reports failure.
			throw new JHException(e);
		}
		newPart = findPart(result);
		if (newPart != null) {
			// Cached under the local column id, even when the reply matched it only
			// case-insensitively.
			PartListDBHelper.getInstance().insertNewsIntoPart(newPart.getDefaultNews(), part.getPartId());
		}
	}

	protected PartDTO findPart(PartListDTO dto) {
		// A null reply or part list is a failure. A reply without this column returns null, and
		// nothing is cached or appended.
		if (dto == null || dto.getPartList() == null) {
			throw new JHException();
		}
		int index = getPartIndex(part.getPartId(), dto.getPartList());
		return index < 0 ? null : dto.getPartList().get(index);
	}

	@Override
	public void success() {
		complete();
		// The copy holds the same PartDTO objects, so only list membership can differ from parts;
		// the news appended below show through both.
		List<PartDTO> preParts = new ArrayList<PartDTO>(parts);
		if (newPart != null && newPart.getDefaultNews() != null) {
			if (part.getDefaultNews() == null) {
				part.setDefaultNews(new ArrayList<ReturnNewsDTO>());
			}
			part.getDefaultNews().addAll(newPart.getDefaultNews());
		}
		doTaskSuccess(preParts, parts, position, false, false);
	}

	@Override
	public void fail(String errorMessage) {
		complete();
		super.fail(errorMessage);
	}

	private void complete() {
		hideLoading();
		if (pullToRefreshView != null) {
			pullToRefreshView.onHeaderRefreshComplete();
			pullToRefreshView.onFooterRefreshComplete();
		}
	}

	/**
	 * 任务成功后在主线程调用; parts 已是新的栏目列表, hasChangePart 为栏目列表变了.
	 */
	protected void doTaskSuccess(List<PartDTO> preParts, List<PartDTO> parts, int position,
			boolean hasMessage, boolean hasChangePart) {
	}

	/** 新的轮播热点换上之前调用 */
	protected void rearrangeHotsNews(PartDTO part, List<HotSpotNewsDTO> newHots) {
	}

	/**
	 * Only a BaseActivity context shows the indicator; other contexts skip it.
	 */
	protected void showLoading() {
		if (context instanceof BaseActivity) {
			((BaseActivity) context).showLoading(context.getString(R.string.loading));
		}
	}

	protected void hideLoading() {
		if (context instanceof BaseActivity) {
			((BaseActivity) context).hideLoading();
		}
	}

	public static boolean hasTurnNews(List<HotSpotNewsDTO> hots) {
		return hots != null && hots.size() > 0;
	}

	public static boolean partHasNews(PartDTO part) {
		return part != null && part.getDefaultNews() != null && part.getDefaultNews().size() > 0;
	}

	/** 没有时为 -1 */
	public static int getPartIndex(String partId, List<PartDTO> parts) {
		// The loop condition also stops at once on a null list.
		for (int i = 0; parts != null && i < parts.size(); i++) {
			// The match ignores case and the first match wins.
			if (parts.get(i).getPartId() != null && parts.get(i).getPartId().equalsIgnoreCase(partId)) {
				return i;
			}
		}
		return -1;
	}
}
