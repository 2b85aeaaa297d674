/*
 * Refreshes one part. doTask fetches the paper's latest part list and this part's news and writes
 * them to PartListDBHelper. success then merges the new list into parts in place and calls
 * doTaskSuccess. A subclass that returns false from getNetData skips the network and reports the
 * current list unchanged.
 */
package com.jh.news.v4;

import android.content.Context;
import android.view.View;

import com.jh.common.about.view.PullToRefreshView;
import com.jh.exception.JHException;
import com.jh.net.NetStatus;
import com.jh.news.news.model.HotSpotNewsDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 刷新栏目: 取栏目最新的一页新闻和轮播热点, 连同报纸现在的栏目列表 (栏目增删时列表随之变), 存入缓存.
 * getNetData() 为 false 时不取网络, 直接用已有的数据.
 */
public class RefreshPartTask extends LoadMoreNewsTask {
	/**
	 * Set in doTask so that success knows whether result holds fresh data.
	 */
	private boolean fromNet;

	public RefreshPartTask(Context context, int position, List<PartDTO> parts, View view,
			PullToRefreshView pullToRefreshView) {
		super(context, position, parts, view, pullToRefreshView);
	}

	/** 是否要从网络取 */
	protected boolean getNetData() {
		return true;
	}

	@Override
	public void doTask() throws JHException {
		if (part == null) {
			throw new JHException();
		}
		fromNet = getNetData();
		if (!fromNet) {
			return;
		}
		if (!NetStatus.hasNet(context)) {
			throw new JHException("no_net");
		}
		try {
			result = HttpRequestUtil.getNewPart(paperId, part.getPartId());
		} catch (Exception e) {
			throw new JHException(e);
		}
		newPart = findPart(result);
		PartListDBHelper db = PartListDBHelper.getInstance();
		db.insertPartList(result);
		if (newPart != null) {
			if (newPart.getHotSpot() != null) {
				db.insertHotNewsIntoPart(newPart.getHotSpot(), part.getPartId());
			}
			db.insertNewsIntoPart(newPart.getDefaultNews(), part.getPartId());
		}
	}

	@Override
	public void success() {
		hideLoading();
		if (pullToRefreshView != null) {
			pullToRefreshView.onHeaderRefreshComplete();
		}
		List<PartDTO> preParts = new ArrayList<PartDTO>(parts);
		boolean hasChangePart = false;
		if (fromNet) {
			// 新的栏目列表: 原有栏目保留它已取到的新闻, 只换名字
			List<PartDTO> newParts = new ArrayList<PartDTO>();
			for (PartDTO p : result.getPartList()) {
				int index = getPartIndex(p.getPartId(), preParts);
				if (index >= 0) {
					preParts.get(index).setPartName(p.getPartName());
					p = preParts.get(index);
				}
				newParts.add(p);
			}
			// Changes are judged by object identity per position: old [A, B] and new [B, A] count
			// as changed, but a rename alone keeps the same objects and does not.
			hasChangePart = newParts.size() != preParts.size();
			for (int i = 0; !hasChangePart && i < newParts.size(); i++) {
				hasChangePart = newParts.get(i) != preParts.get(i);
			}
			// The list is refilled in place, so anyone holding this list object sees the new
			// order.
			parts.clear();
			parts.addAll(newParts);
			if (newPart != null) {
				List<HotSpotNewsDTO> hots = newPart.getHotSpot();
				if (hots == null) {
					hots = new ArrayList<HotSpotNewsDTO>();
				}
				// A missing hot spot list becomes an empty one, so rearrangeHotsNews and
				// setHotSpot never get null.
				rearrangeHotsNews(part, hots);
				part.setHotSpot(hots);
				part.setDefaultNews(newPart.getDefaultNews());
			}
		}
		doTaskSuccess(preParts, parts, position, false, hasChangePart);
	}
}
