/*
 * Loads a news item's HTML for display and marks the item read (status 4). The cached file is used
 * when it exists and the item is already read; otherwise the HTML comes from
 * ReturnNewsDTO.queryHtml. The status change is written across all categories through
 * PartListDBHelper, and the HTML or the item is then passed to an IAddResult.
 */
package com.jh.news.praise.controller;

import android.app.Activity;
import android.content.Context;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.common.cache.FileCache;
import com.jh.exception.JHException;
import com.jh.news.R;
import com.jh.news.favor.controller.IAddResult;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.v4.PartListDBHelper;
import com.jh.persistence.file.FileUtil;

import java.io.File;

public class GetWebviewContentTask extends BaseActivityTask {
	private IAddResult iAddResult;
	private ReturnNewsDTO dto;
	private String htmlContent;
	private Context mContext;
	private String fromWhere;

	public GetWebviewContentTask(Context context, ReturnNewsDTO news, String from,
 IAddResult iResult) {
		// The context must be a BaseActivity, since the constructor and fail both cast it. No
		// progress message is passed.
		super((BaseActivity) context, null);
		this.iAddResult = iResult;
		this.dto = news;
		this.mContext = context;
		this.fromWhere =from;
	}

	public void doTask() throws JHException {
		try {
			File file = FileCache.getInstance(mContext.getApplicationContext()).getFile(
					dto.getNewsUrlWithAdd());
			String html = null;
			// For "from_fav", the cached file is swapped for a File built from the not_esist
			// string resource, so the cache is read only if that path exists.
			if (fromWhere.equals("from_fav")) {
				file=new File(mContext.getString(R.string.not_esist));
			}
			// The cache is used only when the file exists and the status is already 4. Otherwise
			// the HTML is fetched through the activity.
			if (file.exists() && dto.getStatus() == 4) {
				html = FileUtil.file2String(file);
			} else {
				html = dto.queryHtml((Activity) mContext);
			}
			// Status becomes 4 on either path before the read state is copied to the same news id
			// in every category.
			dto.setStatus(4);
			// 同一条新闻 不同分类中的状态更新（变更为已读）
			PartListDBHelper.getInstance().updateNewsStatusType(dto.getNewsId());
			htmlContent = html;
		} catch (Exception e) {
			e.printStackTrace();
			throw new JHException();
		}
	}

	@Override
	public void fail(String errorMessage) {
		if (iAddResult != null) {
			iAddResult.fail(dto);
		}
		((BaseActivity) mContext).hideLoading();
	}

	@Override
	public void success() {
		super.success();
		if (iAddResult != null) {
			iAddResult.success(htmlContent);
		}
	}

}
