/*
 * Lets the user type a keyword, fetches matching news through NewsListHelper and lists the
 * results; tapping a row opens the news body with the whole result list and the tapped position.
 * The adapter holds the same result list by reference, so each search clears and refills that list
 * in place and then notifies the adapter.
 */
package com.jh.news.news.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.news.adapter.NewsSearchAdapter;
import com.jh.news.news.model.NewsListHelper;
import com.jh.news.news.model.ReturnNewsDTO;

import java.util.ArrayList;

/**
 * 搜索新闻：输入关键字，列出结果，点一条打开正文
 */
public class NewsSearchActivity extends BaseActivity {
	/**
	 * The adapter and the detail screen both use this list, so it is cleared and refilled rather
	 * than replaced with a new one.
	 */
	private ArrayList<ReturnNewsDTO> result = new ArrayList<ReturnNewsDTO>();
	private NewsSearchAdapter adapter;
	private EditText key;
	private TextView empty;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_search);
		View bar = findViewById(R.id.search_titlebar);
		((TextView) bar.findViewById(R.id.include_nav_textview_title)).setText(R.string.search);
		bar.findViewById(R.id.include_nav_save_button_save).setVisibility(View.INVISIBLE);
		bar.findViewById(R.id.include_nav_save_button_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		key = (EditText) findViewById(R.id.search_edit);
		empty = (TextView) findViewById(R.id.search_empty);
		ListView list = (ListView) findViewById(R.id.search_list);
		adapter = new NewsSearchAdapter(this, result);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NewsContentActivity.startNewsContentActivity(NewsSearchActivity.this, result, position, "", "", null);
			}
		});
		findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
	}

	private void search() {
		String word = key.getText().toString().trim();
		// A blank or whitespace-only keyword sends no request and leaves the earlier results on
		// screen.
		if (word.length() == 0) {
			return;
		}
		showLoading(getString(R.string.loading));
		// Each search gets a fresh helper, so its callback reads only the reply to that search.
		final NewsListHelper helper = new NewsListHelper();
		helper.querySearchNews(this, word, new Runnable() {
			@Override
			public void run() {
				hideLoading();
				result.clear();
				// A missing reply is treated like no matches: the list ends up empty and the
				// empty-state text is shown.
				if (helper.getReturnNewsListDTO() != null && helper.getReturnNewsListDTO().getNewsInfoDTOs() != null) {
					result.addAll(helper.getReturnNewsListDTO().getNewsInfoDTOs());
				}
				adapter.notifyDataSetChanged();
				empty.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
			}
		});
	}
}
