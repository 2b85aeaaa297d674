/*
 * Lists every paper by name; choosing one runs that paper's own query, saves it as the default
 * paper in user settings and restarts the home screen. Names are added to the adapter in the same
 * order as in papers, so a row position indexes straight into papers.
 */
package com.jh.news.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.news.model.NewsListHelper;
import com.jh.news.news.model.ReturnPaperDTO;
import com.jh.news.usercenter.model.UserSettingHelper;
import com.jh.news.v4.HomePaperActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部报纸：选一份（订阅并取其栏目）即作为首页显示的默认报纸，回到重新打开的首页
 */
public class PaperActivity extends BaseActivity {
	/**
	 * The loaded reply replaces this list outright. Until then both this list and the adapter are
	 * empty, so there is no row to tap.
	 */
	private List<ReturnPaperDTO> papers = new ArrayList<ReturnPaperDTO>();
	private ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_papers);
		View bar = findViewById(R.id.papers_titlebar);
		((TextView) bar.findViewById(R.id.include_nav_textview_title)).setText(R.string.papers);
		bar.findViewById(R.id.include_nav_save_button_save).setVisibility(View.INVISIBLE);
		bar.findViewById(R.id.include_nav_save_button_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.papers_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(papers.get(position));
			}
		});
		showLoading(getString(R.string.loading));
		final NewsListHelper helper = new NewsListHelper();
		helper.queryAllPaperList(this, new Runnable() {
			@Override
			public void run() {
				hideLoading();
				// If the reply is missing, the user sees a toast and the list stays empty; no
				// retry is made.
				if (helper.getReturnNewsListDTO() == null || helper.getReturnNewsListDTO().getPaperInfoDTOs() == null) {
					showToast(getString(R.string.load_fail));
					return;
				}
				papers = helper.getReturnNewsListDTO().getPaperInfoDTOs();
				for (ReturnPaperDTO paper : papers) {
					adapter.add(paper.getPaperName());
				}
			}
		});
	}

	private void choose(final ReturnPaperDTO paper) {
		showLoading(getString(R.string.loading));
		paper.queryPaper(this, null, new Runnable() {
			@Override
			public void run() {
				hideLoading();
				// The default paper is saved inside the callback, so the setting changes only
				// after queryPaper has finished.
				UserSettingHelper.setDefaultPaper(PaperActivity.this, paper.getPaperId(), paper.getPaperName());
				Intent intent = new Intent(PaperActivity.this, HomePaperActivity.class);
				// With CLEAR_TOP, any activities above an existing home screen are dropped, and
				// under a standard launch mode that instance is recreated, so the home screen
				// starts fresh after the setting is saved.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}
}
