/*
 * Lists the current user's favourite news from the local table at once. It then fetches the
 * server's list in the background, adds it to that table, and redraws from the table. showLocal is
 * the only code that fills the shown list, and it rereads the local database each time, so local
 * deletes and server results appear the same way.
 */
package com.jh.news.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.news.adapter.MyFavouriteAdapter;
import com.jh.news.news.db.NewsFavouriteDBHelper;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.news.model.ReturnNewsListDTO;
import com.jh.news.praise.model.QueryReq;
import com.jh.news.usercenter.model.User;
import com.jh.news.v4.HomePaperActivity;
import com.jh.util.GsonUtil;

import java.util.ArrayList;

/**
 * 我的收藏：先显示本地的，再以服务器的为准刷新本地
 */
public class MyFavouriteActivity extends BaseActivity {
	/**
	 * Given to the adapter once and refilled in place by showLocal.
	 */
	private ArrayList<ReturnNewsDTO> favourites = new ArrayList<ReturnNewsDTO>();
	private MyFavouriteAdapter adapter;
	private TextView empty;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_favourite);
		View bar = findViewById(R.id.favourite_titlebar);
		((TextView) bar.findViewById(R.id.include_nav_textview_title)).setText(R.string.my_favourite);
		bar.findViewById(R.id.include_nav_save_button_save).setVisibility(View.INVISIBLE);
		bar.findViewById(R.id.include_nav_save_button_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		empty = (TextView) findViewById(R.id.favourite_empty);
		adapter = new MyFavouriteAdapter(this, favourites);
		((ListView) findViewById(R.id.favourite_list)).setAdapter(adapter);
		showLocal();
		excuteTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				try {
					QueryReq req = new QueryReq();
					req.setAppId(AppSystem.getInstance().getAppId());
					req.setUserId(User.getUserPreferenceId());
					String res = ContextDTO.getWebClient().request(HttpUtil.URL_QUERY_MY_FAVOURITES, GsonUtil.format(req));
					ReturnNewsListDTO list = GsonUtil.parseMessage(res, ReturnNewsListDTO.class);
					// A missing body, a failed result or a null list all take the fail path;
					// success is then skipped, and the locally loaded list stays on screen.
					if (list == null || !list.isResult() || list.getNewsInfoDTOs() == null) {
						throw new JHException(list == null ? null : list.getError());
					}
					// Server items go into the local table, and the screen then shows only what
					// that table holds.
					NewsFavouriteDBHelper.getInstance().add(list.getNewsInfoDTOs(), false);
				} catch (ContextDTO.UnInitiateException e) {
					throw new JHException(e);
				}
			}

			@Override
			public void success() {
				showLocal();
			}
		});
	}

	private void showLocal() {
		// Clearing first makes the reread replace the list instead of adding duplicates.
		favourites.clear();
		favourites.addAll(NewsFavouriteDBHelper.getInstance().getFavourites(User.getUserPreferenceId()));
		adapter.notifyDataSetChanged();
		empty.setVisibility(favourites.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/** 从正文返回：服务器已删除的新闻移出收藏 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with a newsID removes a row, as NewsContentActivity sends when the server
		// reports the news gone; any other result leaves the list alone.
		if (requestCode == HomePaperActivity.REQUEST_CODE_GO_TO_NEWS_CONTENT && resultCode == RESULT_OK && data != null && data.getStringExtra("newsID") != null) {
			NewsFavouriteDBHelper.getInstance().delete(data.getStringExtra("newsID"), User.getUserPreferenceId(), null);
			showLocal();
		}
	}
}
