/*
 * Shows replies that other users made to the current user's comments, as an expandable list in
 * which each group is a comment with its replies. onCreate gives the adapter two shared lists, and
 * a background task then fetches the replies. On success the replies are appended, and refresh
 * rebuilds the parsed emoji text and expands every group. A result from the reply screen comes
 * back through onActivityResult, which either adds the new reply or keeps the draft.
 */
package com.jh.news.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.news.adapter.CommentReplyMeAdapter;
import com.jh.news.news.model.ReturnCommentDTO;
import com.jh.news.news.model.ReturnCommentsDTO;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 回复我的：别人对我的评论的回复；可再回复，回复发到那条评论所在的新闻
 */
public class CommentReplyMeActivity extends BaseActivity {
	/**
	 * These same list objects are handed to the adapter, so they are only changed in place and
	 * never reassigned.
	 */
	private List<ReturnCommentDTO> replies = new ArrayList<ReturnCommentDTO>();
	/**
	 * Display text rebuilt from replies by setExpressionParse on each refresh.
	 */
	private List<CharSequence> parsed = new ArrayList<CharSequence>();
	private CommentReplyMeAdapter adapter;
	private ExpandableListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_reply_me);
		View bar = findViewById(R.id.reply_me_titlebar);
		((TextView) bar.findViewById(R.id.include_nav_textview_title)).setText(R.string.reply_me);
		bar.findViewById(R.id.include_nav_save_button_save).setVisibility(View.INVISIBLE);
		bar.findViewById(R.id.include_nav_save_button_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ExpandableListView) findViewById(R.id.reply_me_list);
		adapter = new CommentReplyMeAdapter(this, replies, parsed);
		listView.setAdapter(adapter);
		showLoading(getString(R.string.loading));
		excuteTask(new BaseTask() {
			ReturnCommentsDTO dto;

			@Override
			public void doTask() throws JHException {
				try {
					JsonObject req = new JsonObject();
					req.addProperty("appId", AppSystem.getInstance().getAppId());
					req.addProperty("userId", ContextDTO.getUserId());
					dto = GsonUtil.parseMessage(
							ContextDTO.getWebClient().request(HttpUtil.URL_QUERY_REPLYMY_COMMENTS, req.toString()),
							ReturnCommentsDTO.class);
				} catch (ContextDTO.UnInitiateException e) {
					throw new JHException(e);
				}
			}

			@Override
			public void success() {
				hideLoading();
				// A null or unsuccessful response leaves the list as it was, but the empty view is
				// still set from what replies holds.
				if (dto != null && dto.isResult()) {
					replies.addAll(dto.getNewsInfoDTOs());
					refresh();
				}
				findViewById(R.id.reply_me_empty).setVisibility(replies.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void fail(String errorMessage) {
				hideLoading();
				showToast(getString(R.string.load_fail));
			}
		});
	}

	private void refresh() {
		MyCommentNewActivity1.setExpressionParse(parsed, replies);
		adapter.notifyDataSetChanged();
		// Every group is expanded again after each refresh, so a newly added reply shows at once.
		for (int i = 0; i < replies.size(); i++) {
			listView.expandGroup(i);
		}
	}

	/** 回复发出后加到那一组下；没发出时留下草稿 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != NewsCommentListActivity.FROMREPLY || data == null) {
			return;
		}
		// These keys match exactly what NewsCommentActivity writes, including the spelling
		// groupPositioin.
		int group = data.getIntExtra("groupPositioin", -1);
		ReturnCommentDTO dto = (ReturnCommentDTO) data.getSerializableExtra("currentReturnCommentDTO");
		// Result 100 means the reply was sent, and it is appended to that group's replies; for
		// example, group 2 gets it after its existing replies. Any other result that carries a
		// comment id stores the draft under that id.
		if (resultCode == 100 && group >= 0 && dto != null) {
			replies.get(group).getReplyComments().add(dto);
			refresh();
		} else if (!TextUtils.isEmpty(data.getStringExtra("oldCommentId"))) {
			adapter.oldContentMap.put(data.getStringExtra("oldCommentId"), data.getStringExtra("commentContent"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.onDestroy();
	}
}
